/*
 * Static helpers that resize and move a VideoItem's itemLayout together with its child layouts
 * inside RelativeLayout parents. Most of them read the views' current getLeft, getTop, getWidth
 * and getHeight, so the results depend on a finished layout pass. applyScale chooses between
 * growing within bounds (fitInLayout) and shrinking around the center (scaleCentered).
 * sizeToBounds sets an absolute size with a cap on height, and the two place methods pin the item
 * to the top with given margins.
 */
package app.classroom.popup2;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.ui.activity.TKBaseActivity;

import app.util.DialogUtils;
import app.classroom.view.VideoItem;

import org.tkwebrtc.RendererCommon;

public class VideoSizeUtil {

    /**
     * 将item对齐到父布局顶部，并设置左、上边距
     */
    public static void placeTopLeft(VideoItem videoItem, int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.itemLayout.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        // Dropping ALIGN_PARENT_BOTTOM in favor of ALIGN_PARENT_TOP makes topMargin count from the
        // parent's top; the right and bottom margins are left as they are.
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoItem.itemLayout.setLayoutParams(params);
    }


    /**
     * Same as placeTopLeft but also clears the right and bottom margins, so only left and top
     * position the item.
     */
    public static void placeTopLeftFull(VideoItem videoItem, int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.itemLayout.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoItem.itemLayout.setLayoutParams(params);
    }


    /**
     * 以item中心为基准按比例缩放
     */

    public static void scaleCentered(VideoItem videoItem, double scale, RelativeLayout backgroundHandsUpVideo) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.itemLayout.getLayoutParams();
        // Keeps the center fixed by moving the top down by half the lost height. For example,
        // height 300 and scale 0.8 give 240, so top grows by 30.
        params.topMargin = videoItem.itemLayout.getTop() + (int) ((videoItem.itemLayout.getHeight() - (videoItem.itemLayout.getHeight() * scale)) / 2.0);
        params.leftMargin = (int) (videoItem.itemLayout.getLeft() + ((videoItem.itemLayout.getWidth() - (videoItem.itemLayout.getWidth() * scale)) / 2.0));
        // An item touching or crossing the container's right edge is pinned there using the params
        // width as it is before the new width is set below.
        if (videoItem.itemLayout.getRight() == backgroundHandsUpVideo.getRight() || videoItem.itemLayout.getRight() > backgroundHandsUpVideo.getRight()) {
            params.leftMargin = backgroundHandsUpVideo.getRight() - videoItem.itemLayout.getLayoutParams().width;
        }
        params.width = (int) (videoItem.itemLayout.getWidth() * scale);
        // The height follows the width at 4:3. For example, width 400 at scale 0.8 gives 320 by
        // 240. The background view below instead scales the old height directly.
        params.height = params.width * 3 / 4;
        videoItem.itemLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) videoItem.backgroundView.getLayoutParams();
        // getWidth and getHeight still return the size from the last layout pass, because
        // setLayoutParams only asks for a new layout.
        paramsTop.width = (int) (videoItem.itemLayout.getWidth() * scale);
        paramsTop.height = (int) (videoItem.itemLayout.getHeight() * scale);
        videoItem.backgroundView.setLayoutParams(paramsTop);
        if (videoItem.surfaceView != null) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoItem.surfaceView.getLayoutParams();
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // ASPECT_FIT keeps the video's proportions inside the resized surface.
            videoItem.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            videoItem.surfaceView.setLayoutParams(params1);
        }

    }

    public static void fitInLayout(VideoItem videoItem, double scale, RelativeLayout backgroundHandsUpVideo, int styleMode) {
        int mainSpeakMaxWidth;
        // mainSpeakMaxWidth is the left offset used when styleMode is not 0. Large screens use
        // (screenWidth - 2*scaleValue)/4, so 2000 and 10 give 495. Phones use integer math,
        // ((screenHeight - topMargin)/2 - 2*scaleValue) * teacherRoleValue / assistantRoleValue +
        // 2*scaleValue, and an assistantRoleValue of 0 throws ArithmeticException.
        if (DialogUtils.isLargeScreen(backgroundHandsUpVideo.getContext())) {
            mainSpeakMaxWidth = (((TKBaseActivity) backgroundHandsUpVideo.getContext()).screenWidth - (((TKBaseActivity) backgroundHandsUpVideo.getContext()).scaleValue * 2)) / 4;
        } else {
            mainSpeakMaxWidth = ((((TKBaseActivity) backgroundHandsUpVideo.getContext()).screenHeight - ((TKBaseActivity) backgroundHandsUpVideo.getContext()).topMargin) / 2 - (((TKBaseActivity) backgroundHandsUpVideo.getContext()).scaleValue * 2)) * ((TKBaseActivity) backgroundHandsUpVideo.getContext()).teacherRoleValue / ((TKBaseActivity) backgroundHandsUpVideo.getContext()).assistantRoleValue + ((TKBaseActivity) backgroundHandsUpVideo.getContext()).scaleValue * 2;
        }
        int scaleValue = ((TKBaseActivity) backgroundHandsUpVideo.getContext()).scaleValue;

        int width = videoItem.itemLayout.getWidth();
        int height = videoItem.itemLayout.getHeight();
        double scaledWidth = width * scale;
        double scaledHeight = height * scale;

        // These hold the item's current left and top edges, not its center.
        int newcenterX = videoItem.itemLayout.getLeft();
        int newcenterY = videoItem.itemLayout.getTop();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.itemLayout.getLayoutParams();
        // Grows the item around its center by moving the top up by half the added height, but
        // never above scaleValue. For example, top 100, height 200 and scale 1.5 give height 300
        // and top 50.
        params.topMargin = (int) (newcenterY - (scaledHeight - height) / 2.0);
        if (params.topMargin < scaleValue) {
            params.topMargin = scaleValue;
        }
        // The item moves left by half the added width only if that still leaves it right of 0;
        // otherwise it is pinned at scaleValue.
        if ((scaledWidth - width) / 2.0 < newcenterX) {
            params.leftMargin = (int) (newcenterX - (scaledWidth - width) / 2.0);
        } else {
            params.leftMargin = 0 + scaleValue;
        }
        // The container's layout params decide its shape. A wide container caps the height at its
        // measured height and derives the width at 4:3; a tall one caps the width and derives the
        // height at 3:4.
        if (backgroundHandsUpVideo.getLayoutParams().width > backgroundHandsUpVideo.getLayoutParams().height) {
            if (scaledHeight > backgroundHandsUpVideo.getMeasuredHeight()) {
                scaledHeight = backgroundHandsUpVideo.getMeasuredHeight();
                params.topMargin = 0;
                scaledWidth = (scaledHeight * 4) / 3;
            }
        } else {
            if (scaledWidth > backgroundHandsUpVideo.getMeasuredWidth()) {
                scaledWidth = backgroundHandsUpVideo.getMeasuredWidth();
                params.leftMargin = 0 + scaleValue;
                scaledHeight = (scaledWidth * 3) / 4;
            }
        }
        // Keeps the bottom edge inside the container: top may be at most height - scaledHeight +
        // scaleValue.
        if ((double) params.topMargin > (backgroundHandsUpVideo.getHeight() - scaledHeight) + scaleValue) {
            params.topMargin = (int) (backgroundHandsUpVideo.getHeight() - scaledHeight) + scaleValue;
        }
        // Mode 0 limits only the right edge. Other modes keep left between mainSpeakMaxWidth +
        // scaleValue and mainSpeakMaxWidth + measuredWidth - scaledWidth + scaleValue, and the
        // upper limit is applied last.
        if (styleMode == 0) {
            if (params.leftMargin > (backgroundHandsUpVideo.getWidth() - scaledWidth) + scaleValue) {
                params.leftMargin = (int) (backgroundHandsUpVideo.getWidth() - scaledWidth) + scaleValue;
            }
        } else {
            if (params.leftMargin < mainSpeakMaxWidth + scaleValue) {
                params.leftMargin = mainSpeakMaxWidth + scaleValue;
            }
            if (params.leftMargin > mainSpeakMaxWidth + backgroundHandsUpVideo.getMeasuredWidth() - scaledWidth + scaleValue) {
                params.leftMargin = (int) (mainSpeakMaxWidth + backgroundHandsUpVideo.getMeasuredWidth() - scaledWidth + scaleValue);
            }
        }
        // The final size is truncated to whole pixels and copied to every child layer, so they all
        // match the item.
        params.width = (int) scaledWidth;
        params.height = (int) scaledHeight;

        videoItem.itemLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) videoItem.backgroundView.getLayoutParams();
        paramsTop.width = params.width;
        paramsTop.height = params.height;
        videoItem.backgroundView.setLayoutParams(paramsTop);
        // Removes the background drawable from the background view.
        videoItem.backgroundView.setBackground(null);
        ViewGroup.LayoutParams layoutParams = videoItem.renderLayout.getLayoutParams();
        layoutParams.width = params.width;
        layoutParams.height = params.height;
        videoItem.renderLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = videoItem.coverLayout.getLayoutParams();
        layoutParams1.width = params.width;
        layoutParams1.height = params.height;
        videoItem.coverLayout.setLayoutParams(layoutParams1);
        if (videoItem.surfaceView != null) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoItem.surfaceView.getLayoutParams();
            params1.width = params.width;
            params1.height = params.height;
            params1.topMargin = 0;
            params1.leftMargin = 0;
            videoItem.surfaceView.setLayoutParams(params1);
            // renderLayout receives the surface's params object, which replaces the params set on
            // it just above, so both views now share that one object.
            videoItem.renderLayout.setLayoutParams(params1);
        }

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoItem.stateLayout.getLayoutParams();
        params2.width = params.width;
        params2.height = params.height;
        videoItem.stateLayout.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoItem.maskLayout.getLayoutParams();
        params3.width = params.width;
        params3.height = params.height;
        videoItem.maskLayout.setLayoutParams(params3);

    }


    public static void applyScale(VideoItem videoItem, double scale, RelativeLayout backgroundHandsUpVideo, RelativeLayout mainSpeak, int styleMode) {
        // Acts only when the scaled height stays below the container height; otherwise nothing
        // changes. A scale of exactly 1 takes the centered path. fitInLayout receives mainSpeak as
        // the layout whose bounds it uses.
        if (videoItem.itemLayout.getHeight() * scale < backgroundHandsUpVideo.getHeight()) {
            //x y 共有缩放
            if (scale > 1) {
                VideoSizeUtil.fitInLayout(videoItem, scale, mainSpeak, styleMode);
            } else {
                //居中缩放
                VideoSizeUtil.scaleCentered(videoItem, scale, backgroundHandsUpVideo);
            }
        }
    }




    public static void sizeToBounds(VideoItem videoItem, double scaleRatio, double defaultWidth, double defaultHeight, int maxHeight) {
        // Caps the height at maxHeight by lowering the ratio. For example, 320x240 at ratio 3
        // would be 720 tall; with maxHeight 600 the ratio becomes 2.5, giving 800x600.
        if (defaultHeight * scaleRatio > maxHeight) {
            scaleRatio = (double) maxHeight / defaultHeight;
        }
        videoItem.videoWidth = (int) (defaultWidth * scaleRatio);
        videoItem.videoHeight = (int) (defaultHeight * scaleRatio);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.itemLayout.getLayoutParams();
        params.width = videoItem.videoWidth;
        params.height = videoItem.videoHeight;
        videoItem.itemLayout.setLayoutParams(params);
        videoItem.itemLayout.measure(params.width, params.height);
        videoItem.itemLayout.requestLayout();

        RelativeLayout.LayoutParams paramsv = (RelativeLayout.LayoutParams) videoItem.backgroundView.getLayoutParams();
        paramsv.width = videoItem.videoWidth;
        paramsv.height = videoItem.videoHeight;
        videoItem.backgroundView.setLayoutParams(paramsv);

        if (videoItem.surfaceView != null) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoItem.surfaceView.getLayoutParams();
            params1.width = videoItem.videoWidth;
            params1.height = videoItem.videoHeight;
            // The surface is centered horizontally and fits the video inside without changing its
            // proportions.
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            videoItem.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            videoItem.surfaceView.setLayoutParams(params1);
        }

        RelativeLayout.LayoutParams paramsv1 = (RelativeLayout.LayoutParams) videoItem.renderLayout.getLayoutParams();
        paramsv1.width = videoItem.videoWidth;
        paramsv1.height = videoItem.videoHeight;
        videoItem.renderLayout.setLayoutParams(paramsv1);

    }
}
