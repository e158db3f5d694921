/*
 * Focusable full-width popup with one button that toggles an AudioRecorder. The recorder field is
 * the state: null means idle, so the first tap creates and starts a recorder, and the second
 * clears the field, stops it and closes the popup. The recorder reports through recordListener,
 * which passes the file on only when not cancelled.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.create.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.ui.fifty.AudioRecorder
import com.renvatec.sdk.circle.R
import java.io.File

/** Records a voice clip: the first tap starts recording, the second stops it and hands the file to the listener. */
class RecordPopupWindow(context: Context, private val listener: OnListener) :
    PopupWindow(View.inflate(context, R.layout.create_circle_record_popup, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true) {

    interface OnListener {
        fun onRecordFinished(file: File)
    }

    private var recorder: AudioRecorder? = null

    /**
     * contentView is the layout inflated in the constructor call.
     */
    private val recordButton = contentView.findViewById<TextView>(R.id.btn_record)

    private val recordListener = object : AudioRecorder.RecordListener {
        override fun onFinish(file: File, cancelled: Boolean) {
            if (!cancelled) listener.onRecordFinished(file)
        }
    }

    init {
        recordButton.setOnClickListener {
            // Copied to a local so the stop branch still holds the recorder after the field is
            // cleared.
            val running = recorder
            if (running == null) {
                recorder = AudioRecorder(context, recordListener).apply { start() }
                recordButton.setText(R.string.circle_tab_record_stop)
            } else {
                // Cleared before stop and dismiss, so the dismiss listener finds null and does not
                // stop the recorder a second time.
                recorder = null
                running.stop()
                dismiss()
            }
        }
        setOnDismissListener {
            // Covers the popup closing any other way while recording.
            recorder?.stop()
            recorder = null
        }
    }

    fun show(parent: View) {
        // Resets the label, which is left on the stop text after a recording.
        recordButton.setText(R.string.circle_tab_record_start)
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }
}
