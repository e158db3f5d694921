/*
 * Shows a video thumbnail from the UI thread. It stores the file's path on the activity and builds
 * a bitmap from that path. It then sets the bitmap on the preview image, refreshes the file view
 * and dismisses what getCoroutineScope returns.
 */
package com.renvatec.sdk.circle.fragment.send

import android.graphics.Bitmap
import android.util.Log
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.dynamicfragment.view.Scale169ImageView
import java.io.File

class VideoPreviewRunnable(private val activity: SendPostActivity, private val file: File) : Runnable {
    override fun run() {
        activity.runOnUiThread(Runnable {
            activity.videoFile = file.path
            val thumb: Bitmap? = activity.getBitmap(activity, activity.videoFile, true)
            Log.d("dev", "path::" + file.toString() + "<>videoFile::" + thumb)
            activity.findViewById<Scale169ImageView>(R.id.iv_preview).setImageBitmap(thumb)
            activity.updateFileViewFromStatic()
            activity.getCoroutineScope().dismiss()
        })
    }
}
