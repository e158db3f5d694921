/*
 * Shows a popup that records audio while the user holds a GIF view, then hands the finished wav
 * file to a RecordListener. Touch handling is delegated to RecordTouchHandler, whose callbacks
 * update the time label and, on a finish that was not cancelled, call onRecordFinished and close
 * the popup. showAtBottom dims the host activity window, and every dismiss restores full opacity.
 * Recordings go into a folder under the app cache directory.
 */
package app.client.core.ui.main.page.community.post.popup

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.client.core.ui.main.App
import app.circle.record.RecordTouchHandler
import com.minonix.app.R
import java.io.File
import pl.droidsonroids.gif.GifImageView

class RecordPopup(private val context: Context, private val onListener: RecordPopup.RecordListener) : PopupWindow(context) {
    var recording: GifImageView? = null
    var paly_qx: LinearLayout? = null
    var time: TextView? = null
    /**
     * Folder in the app cache directory, created on first access if it does not exist.
     */
    private val rootPathInner: File by lazy {
        val file = File(App.getContext().cacheDir, "ClassSendFile")
        if (!file.exists()) {
            file.mkdirs()
        }
        return@lazy file
    }

    interface RecordListener {
        fun onRecordFinished(file: File)
    }



    /**
     * Only an Activity context has its window alpha changed; any other context leaves the window
     * untouched.
     */
    private fun setWindowAlpha(alpha: Float)
    {
        if(context is Activity)
        {
            var lp =(context as Activity).window.attributes
            lp.alpha = alpha
            (context as Activity).window.attributes = lp
        }

    }
    /**
     * Restores full opacity on every dismissal, whether from an outside touch, the close button or
     * a finished recording, undoing the dimming from showAtBottom.
     */
    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1f)
    }

    init {
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.record_popup_window, null)
        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable()) // 点击外部关闭

        paly_qx = contentView.findViewById(R.id.ll_paly_qx)
        recording = contentView.findViewById(R.id.gif_recording)
        // the time label comes from the talk-cloud SDK's resources
        time = contentView.findViewById(com.renvatec.sdk.velmeren.R.id.tv_time)
        recording?.setOnTouchListener(object : RecordTouchHandler<Any>(context as Activity){
            // A constant zero serves as the bean passed back to the callbacks.
            override fun createBean(): Any {
                return 0
            }

            override fun getRecordFile(bean: Any): File {
                // Each recording is named by the current millisecond, inside a record subfolder of
                // the cache folder.
                val file = File(rootPathInner,"/record/${System.currentTimeMillis()}.wav")
                return  file
            }

            // Only a recording that was not cancelled reaches the listener and closes the popup; a
            // cancelled one leaves it open with the idle label back.
            override fun onRecordComplete(isCancel: Boolean, bean: Any, recordFile: File) {
                time?.setText("按住录音")
                if (!isCancel) {
                    onListener.onRecordFinished(recordFile)
                    dismiss()
                }
            }

            // The cancel flag picks the label: the cancel hint when true, the in-progress text
            // otherwise.
            override fun onRecordStop(cancel: Boolean) {
                if (cancel) {
                    time?.setText("取消录音")
                } else {
                    time?.setText("正在录音...")
                }
            }

        })
        paly_qx?.setOnClickListener { dismiss() }
    }

    /**
     * Dims the host window to 0.7 before showing, then anchors the popup at the bottom of the
     * window, offset 40 pixels up.
     */
    fun showAtBottom( v:View) {

        setWindowAlpha(0.7f)
        val location = intArrayOf(0, 0)
        v.getLocationOnScreen(location)
        showAtLocation(v, Gravity.BOTTOM, 0,40)
    }


}
