/*
 * Turns press-and-hold gestures on a view into audio recordings. Pressing starts a recording into
 * a temporary file, dragging far above the view marks it cancelled, and lifting or cancelling the
 * gesture stops it. Subclasses supply a bean and a target file for each recording and receive the
 * stop state and the finished result. When the recorder reports that it has stopped, the temp
 * audio is converted to the target file unless the recording was cancelled or timed out. The temp
 * file is then deleted and the subclass is notified. Without the audio permission every touch is
 * consumed and no recording starts.
 */
package app.circle.record

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import app.media.picker.PermissionHelper
import app.media.picker.RecordSession
import app.media.picker.RecordUtil
import com.minonix.app.ui.circle.fragment.circlefragment.view.VolumeLineView
import java.io.File

abstract class RecordTouchHandler<T>(
    private val activity: Activity
) : View.OnTouchListener, VolumeLineView.OnLoadDataListener {

    private var volume = 0f

    /**
     * isRecording blocks a second start while a recording is running and makes a stop with no
     * active recording do nothing; only the recorder's stop callback clears it.
     */
    private var isRecording = false
    private var isCancelled = false
    private var isTimeOut = false

    private val permissionUtil by lazy { PermissionHelper(activity) }
    private val audioPermissions = arrayOf("android.permission.RECORD_AUDIO")

    private val context = activity
    private val recordUtil = RecordUtil.getInstance(activity)

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        // Returning true here consumes the whole gesture. The permission is requested only on the
        // down event, so moves do not trigger repeated requests.
        if (!permissionUtil.hasPermissions(audioPermissions)) {
            if (action == MotionEvent.ACTION_DOWN) {
                permissionUtil.requestPermissions(audioPermissions)
            }
            return true
        }
        // This runs before every handled event, including each move event.
        resetRecordState()
        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                startRecording()
                true
            }

            MotionEvent.ACTION_MOVE -> {
                updateCancelState(v, event)
                true
            }

            MotionEvent.ACTION_UP -> {
                stopRecording()
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                cancelRecording()
                true
            }

            else -> false
        }
    }

    /**
     * The volume line view reads this value, which holds the latest level reported by the recorder
     * and is reset to 0 at each start.
     */
    override fun getVolume(): Float = volume

    abstract fun createBean(): T

    abstract fun getRecordFile(bean: T): File

    abstract fun onRecordComplete(isCancelled: Boolean, bean: T, file: File)

    abstract fun onRecordStop(isCancelled: Boolean)

    private fun cancelRecording() {
        // The flag is set before stopping so that the recorder's stop callback skips converting
        // the audio.
        isCancelled = true
        stopRecording()
    }

    private fun startRecording() {
        if (isRecording) return
        isRecording = true
        isCancelled = false
        isTimeOut = false
        volume = 0f
        beginRecordFile()
    }

    // Sliding above the view by more than its height marks the recording as cancelled
    private fun updateCancelState(view: View, event: MotionEvent) {
        event.x
        val y = event.y
        val height = view.height
        // For example, with a view height of 100, y = -150 cancels the recording, while y = -50
        // does not. Sliding back down clears the cancel state, and onRecordStop is called on every
        // move with the current state.
        val moveOut = y < 0 - height
        isCancelled = moveOut
        onRecordStop(moveOut)
    }

    private fun stopRecording() {
        if (!isRecording) return
        finishRecording()
    }

    private fun beginRecordFile() {
        val bean = createBean()
        val tmpFile = RecordUtil.getTempFile(context)
        val targetFile = getRecordFile(bean)
        // The target's directory is created up front, before the recorder later converts the audio
        // into that file.
        targetFile.parentFile.mkdirs()

        recordUtil.setOnRecordListener(object : RecordUtil.RecordListener {
            override fun onVolumeChanged(value: Float) {
                volume = value
            }

            override fun onTimeOut() {
                isTimeOut = true
                Toast.makeText(context, "录音超时", Toast.LENGTH_SHORT).show()
            }

            // Converting and deleting the temp file happen before the subclass is notified.
            // isRecording is cleared last, so a new press is ignored until this callback has
            // finished.
            override fun stop() {
                // A timed-out recording is reported as cancelled
                if (isTimeOut) isCancelled = true
                if (!isCancelled) recordUtil.convert(tmpFile, targetFile)
                tmpFile.delete()
                onRecordComplete(isCancelled, bean, targetFile)
                isRecording = false
            }
        })
        // 60_000L is passed to the recorder as its limit, and the recorder signals reaching it
        // through onTimeOut.
        recordUtil.startRecord(tmpFile, 60_000L)
    }

    private fun resetRecordState() {
        RecordSession.reset()
    }

    private fun finishRecording() {
        recordUtil.stopRecord()
    }
}
