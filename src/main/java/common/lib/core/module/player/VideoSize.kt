package common.lib.core.module.player

import android.view.View

/**
 * 视频尺寸
 */
class VideoSize(private val videoWidth: Int, private val videoHeight: Int) {
    /**
     * Fits the view inside width x height keeping the video's aspect ratio.
     */
    fun resize(view: View, width: Int, height: Int) {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return
        val scale = minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
        view.layoutParams = view.layoutParams.apply {
            this.width = (videoWidth * scale).toInt()
            this.height = (videoHeight * scale).toInt()
        }
    }
}
