/*
 * Turns decoded video frames into a bitmap and paints a flipped, cropped copy onto a view's
 * background. renderFrame packs a TKVideoFrame's three planes, converts them with yuvToArgb and
 * stores the result in the static frameBitmap. showRotatedFrame draws only once renderFrame has
 * filled that field; until then it reposts itself on the view. retryCount is static and shared by
 * every pending retry.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.velmeren.media.entity.TKVideoFrame;

import app.media.BufferUtils;

public class FrameRenderer {

    private static int retryCount = 0;

    public static int getRetryCount() {
        return retryCount;
    }

    public static int incrementRetryCount() {
        // Post-increment returns the count before adding one: a count of 3 returns 3 and leaves 4.
        return retryCount++;
    }

    public static Bitmap frameBitmap = null;

    public static void renderFrame(TKVideoFrame tkVideoFrame) {
        byte[] yuvdata1 = BufferUtils.toByteArray(tkVideoFrame.yBuffer);
        byte[] yuvdata2 = BufferUtils.toByteArray(tkVideoFrame.vBuffer);
        byte[] yuvdata3 = BufferUtils.toByteArray(tkVideoFrame.uBuffer);
        // The packed array must hold at least width*height*1.5 bytes, a full luma plane plus two
        // quarter-size chroma planes, because yuvToArgb indexes that far.
        byte[] yuvdata = new byte[yuvdata1.length + yuvdata2.length + yuvdata3.length];
        // Planes are laid out as Y, U, V
        System.arraycopy(yuvdata1, 0, yuvdata, 0, yuvdata1.length);
        System.arraycopy(yuvdata3, 0, yuvdata, yuvdata1.length, yuvdata3.length);
        System.arraycopy(yuvdata2, 0, yuvdata, yuvdata1.length + yuvdata3.length, yuvdata2.length);
        int[] data = yuvToArgb(yuvdata, tkVideoFrame.width, tkVideoFrame.height);
        // Each call replaces frameBitmap with a new bitmap of the frame's size.
        frameBitmap = Bitmap.createBitmap(tkVideoFrame.width, tkVideoFrame.height,
                Bitmap.Config.ARGB_8888);
        frameBitmap.setPixels(data, 0, tkVideoFrame.width, 0, 0,
                tkVideoFrame.width, tkVideoFrame.height);

    }


    /**
     * Mirrors the latest frame (about the Y axis when vertical, else the X axis) and crops it to
     * the width:height ratio. With no frame, it retries every 100 ms; with no view, it does nothing.
     */
    public static void showRotatedFrame(final boolean vertical, final View lectureView, final int width, final int height) {
        if (frameBitmap != null && lectureView != null) {
            Camera c = new Camera();
            // save and restore bracket the rotation, so only the matrix taken by getMatrix keeps
            // the 180-degree turn.
            c.save();
            Matrix mMatrix = new Matrix();
            if (vertical) {
                c.rotateY(180);
            } else {
                c.rotateX(180);
            }
            c.getMatrix(mMatrix);
            c.restore();
            mMatrix.preTranslate(frameBitmap.getWidth() >> 1, frameBitmap.getHeight() >> 1);
            mMatrix.postTranslate(frameBitmap.getWidth(), frameBitmap.getHeight());
            Bitmap bitmap = null;
            try {
                // Crop the frame to the target aspect ratio
                if (width > height) {
                    // Keeps full frame width and cuts a band frameW*height/width tall. For a
                    // 480x640 frame and 1600x900: band 270, top offset (640-270)/2 = 185.
                    bitmap = Bitmap.createBitmap(frameBitmap, 0, (frameBitmap.getHeight() - frameBitmap.getWidth() * height / width) / 2,
                            frameBitmap.getWidth(), frameBitmap.getWidth() * height / width, mMatrix, true);
                } else if (width == height) {
                    // A square target keeps the whole frame and only flips it.
                    bitmap = Bitmap.createBitmap(frameBitmap, 0, 0,
                            frameBitmap.getWidth(), frameBitmap.getHeight(), mMatrix, true);
                } else {
                    // Keeps the full height and takes a centred column frameW*width/height wide.
                    // Example: a 480x640 frame with a 900x1600 target gives width 270 and left
                    // offset (int)(480*0.4375)/2 = 105.
                    bitmap = Bitmap.createBitmap(frameBitmap, (int) (frameBitmap.getWidth() * (1 - (float) width / height)) / 2, 0,
                            frameBitmap.getWidth() * width / height, frameBitmap.getHeight(), mMatrix, true);
                }
            } catch (IllegalArgumentException e) {
                // createBitmap rejects a region outside the frame. Example: a 640x480 frame with a
                // 1000x999 target asks for a 639-pixel band with a negative top, so it throws and
                // the background is left unchanged.
                e.printStackTrace();
            }

            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                lectureView.setBackground(bd);
            }
        } else if (lectureView != null) {
            // The retry runs on the view's UI thread after 100 ms, with the same arguments.
            lectureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    incrementRetryCount();

                    // The counter is incremented first and shared by every chain. The chain stops
                    // on the retry that brings it to 8 and resets it to 0.
                    if (getRetryCount() == 8) {
                        retryCount = 0;
                        return;
                    }

                    showRotatedFrame(vertical, lectureView, width, height);
                }
            }, 100);
        }

    }

    public static int[] yuvToArgb(byte[] yuv, int width, int height) {
        final int frameSize = width * height;
        int[] rgba = new int[frameSize];
        for (int i = 0; i < frameSize; i++) {
            // i/width/2 is the row halved and i%width/2 is the column halved, so each 2x2 block
            // shares one chroma sample. Example: at width 4 and height 2, pixel 5 (row 1, column
            // 1) reads u at 8 and v at 10.
            int y = (0xff & ((int) yuv[i]));
            int u = (0xff & ((int) yuv[frameSize + i / width / 2
                    * (width / 2) + i % width / 2]));
            int v = (0xff & ((int) yuv[frameSize / 4 + frameSize + i / width / 2
                    * (width / 2) + i % width / 2]));
            // The value computed from u is named r and the one from v is named b. The packing
            // below puts b in bits 16-23, the red channel of an ARGB int, and r in bits 0-7, the
            // blue channel.
            int r = (int) (y + (u - 128) * 1.8556);
            int g = (int) (y - ((u - 128) * 0.1872 + (v - 128) * 0.4681));
            int b = (int) (y + (v - 128) * 1.5748);
            // Clamping is needed because the masks below would wrap an overflow: 300 & 0xff is 44,
            // a dark value instead of full intensity.
            if (r > 255) {
                r = 255;
            } else if (r < 0) {
                r = 0;
            }
            if (g > 255) {
                g = 255;
            } else if (g < 0) {
                g = 0;
            }
            if (b > 255)
                b = 255;
            else if (b < 0)
                b = 0;

            int argb = 0xff000000 | ((b << 16) & 0x00ff0000)
                    | ((g << 8) & 0x0000ff00) | (r & 0x000000ff);
            rgba[i] = argb;
        }

        return rgba;
    }
}
