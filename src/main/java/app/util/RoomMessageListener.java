/*
 * Captures a view, or a view layered over a WebView snapshot, crops a centred region, writes it as
 * a PNG and announces the file. saveViewAsync and saveWebViewAsync post their work to the view's
 * queue and read the region size from the view's tag in "width_height" form. They crop the bitmap
 * and compress it into the given path, and only a successful write goes on to saveImage. saveImage
 * asks the media scanner to index the file, then calls the CaptureCallback with the path and the
 * tag's width and height.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.zalnotra.ui.activity.TKBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * View 截图工具
 */
public class RoomMessageListener  {
    private static final String TAG = "ViewUtils";
    /**
     * 回调
     */
    public interface CaptureCallback {
        /**
         * 区域截取后数据返回
         * @param path
         * @param width
         * @param height
         */
        void onCaptured(String path, int width, int height);
    }

    /**
     * 通知媒体库扫描图片文件并回调结果
     *
     * @param f
     * @param context
     * @param view
     * @param callback
     */
    public static void saveImage(File f, Activity context, View view, CaptureCallback callback,
                                 final int width, final int height) {
        // Public entry to the scan-and-notify step, called after each successful save.
        broadcastScanAndNotify(f, context, view, callback, width, height);
    }

    public static Bitmap captureWebView(Activity context, WebView webView) {
        return captureWebViewBitmap(context, webView);
    }

    private static void broadcastScanAndNotify(File f, Activity context, View view,
                                               CaptureCallback callback, int width, int height) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // A file Uri tells the media scanner which single file to index; with a null context the
        // broadcast is skipped, but the callback still runs.
        intent.setData(Uri.fromFile(f));
        if (context != null)
            context.sendBroadcast(intent);
        if (callback != null) {
            callback.onCaptured(f.getPath(), width, height);
        }
    }

    /**
     * 保存View截取的图片
     *
     * @param context 上下文
     * @param view    要截屏的View
     */
    public static void saveViewAsync(final Activity context, final View view, final String path, final CaptureCallback callback) {
        // Runs on the view's UI thread, so the callback is also invoked on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {

                final int iw;
                final int ih;
                String tag = (String) view.getTag();
                // The tag is parsed as "width_height", so "400_300" gives 400 and 300. A
                // non-numeric part throws NumberFormatException, which is not caught here, and
                // without a tag both sizes are 0.
                if (tag != null && tag.contains("_")) {
                    iw = Integer.parseInt(tag.split("_")[0]);
                    ih = Integer.parseInt(tag.split("_")[1]);
                } else {
                    iw = 0;
                    ih = 0;
                }
                view.setDrawingCacheEnabled(true);
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                view.setDrawingCacheBackgroundColor(Color.WHITE);
                Bitmap bm = captureView(view);
                File f = new File(path);
                if (!f.exists()) {
                    // Creates any missing parent folders before the stream is opened; an existing
                    // file is overwritten.
                    f.getParentFile().mkdirs();
                }
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    out = new FileOutputStream(f);
                    // Crops a centred area shrunk by four times the activity's scaleValue, which
                    // requires the view's context to be a TKBaseActivity. Example: a 600x500 view
                    // with tag "400_300" and scaleValue 2 gives origin (104,104) and size 392x292.
                    // With no tag the size is negative, so createBitmap throws
                    // IllegalArgumentException, saved stays false and no callback runs.
                    Bitmap bmps = Bitmap.createBitmap(
                            bm,
                            (view.getWidth() + ((TKBaseActivity) view.getContext()).scaleValue * 4 - iw) / 2,
                            (view.getHeight() + ((TKBaseActivity) view.getContext()).scaleValue * 4 - ih) / 2,
                            iw - ((TKBaseActivity) view.getContext()).scaleValue * 4, ih
                                    - ((TKBaseActivity) view.getContext()).scaleValue * 4);
                    bmps.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // Closes the stream here on success; closeQuietly in finally closes it again
                    // and also covers the failure paths.
                    out.close();
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(out);
                }
                view.destroyDrawingCache();
                if (saved) {
                    // The callback receives the tag's width and height, not the smaller cropped
                    // size.
                    RoomMessageListener.saveImage(f, context, view, callback,iw, ih);
                }
            }
        });
    }

    /**
     * 保存WebView截取的图片
     *
     * @param context 上下文
     * @param webView    要截屏的WebView
     */
    public static void saveWebViewAsync(final Activity context, final WebView webView,
                                        final View view, final String path,
                                        final CaptureCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {

                final int iw;
                final int ih;
                String tag = (String) view.getTag();
                if (tag != null && tag.contains("_")) {
                    iw = Integer.parseInt(tag.split("_")[0]);
                    ih = Integer.parseInt(tag.split("_")[1]);
                } else {
                    iw = 0;
                    ih = 0;
                }
                view.setDrawingCacheEnabled(true);
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                view.setDrawingCacheBackgroundColor(Color.WHITE);
                Bitmap bm = captureView(view);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Bitmap streamBmp =captureWebView(context, webView);
                // The composite has the view's bitmap size; the WebView snapshot is drawn first
                // and the view's bitmap over it, and both sources are recycled afterwards.
                Bitmap cacheBmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cacheBmp);
                canvas.drawBitmap(streamBmp, 0, 0, null);
                canvas.drawBitmap(bm, 0, 0, null);
                canvas.save();
                bm.recycle();
                streamBmp.recycle();
                File f = new File(path);
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                }
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    out = new FileOutputStream(f);
                    // Unlike saveViewAsync, this crops the tag size with no scaleValue margin: a
                    // 600x500 view with tag "400_300" gives origin (100,100) and size 400x300. A
                    // missing tag gives size 0, and the IllegalArgumentException is caught, so
                    // nothing is reported.
                    Bitmap bmps = Bitmap.createBitmap(
                            cacheBmp,
                            (view.getWidth() - iw) / 2,
                            (view.getHeight() - ih) / 2,
                            iw, ih);
                    bmps.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(out);
                }
                view.destroyDrawingCache();
                if (saved) {
                    saveImage(f, context, view, callback, iw, ih);
                }
            }
        });
    }

    public static Bitmap captureView(View view) {
        // Draws the view onto a white ARGB_8888 bitmap of its current size; a view not yet laid
        // out has size 0, and createBitmap throws.
        Bitmap returnedBitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    private static Bitmap captureWebViewBitmap(Activity context, WebView webView) {
        // Both specs are UNSPECIFIED, so the WebView measures to the natural size of its content.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        //测量宽高
        webView.measure(widthMeasureSpec, heightMeasureSpec);
        //布局宽高
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        // The layout call above leaves the WebView's bounds at its measured content size until the
        // next layout pass.
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        //创建一个指定宽高的Bitmap
        Bitmap bmp = Bitmap.createBitmap(
                webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        //利用bmp创建一个Canvas
        Canvas ca = new Canvas(bmp);    //创建画布
        webView.draw(ca);
        //利用ca去画另一个Bitmap图片
        Canvas can =new Canvas(bmp);
        Paint p = new Paint();
        ca.drawBitmap(bmp, 0, webView.getMeasuredHeight(), p);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        Bitmap bmp1 = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cass = new Canvas(bmp1);
        cass.drawColor(Color.TRANSPARENT);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        can.drawBitmap(bmp1, matrix, p);
        return bmp;
    }

    /** Closes a stream that may be null or already closed, logging a failure. */
    private static void closeQuietly(FileOutputStream out) {
        // A null stream means opening failed, so there is nothing to close.
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
