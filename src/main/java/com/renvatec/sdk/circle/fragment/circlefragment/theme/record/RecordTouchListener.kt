/*
 * Drives one audio recording per press-and-hold gesture. The recorder field is non-null from
 * start() until the recorder's finish callback clears it, so a press during a recording is
 * ignored. The cancel flag is reset on every start and reported through onCancelChanged only when
 * it flips. The final stop call receives this flag ORed with the recorder's own cancelled result.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.record

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import app.media.picker.PermissionHelper
import app.ui.fifty.AudioRecorder
import java.io.File

/**
 * Hold-to-record: pressing starts the recorder (at most a minute), sliding more than the view's
 * height above it marks the clip cancelled, and lifting hands the clip, moved to [createFile], to [stop].
 */
abstract class RecordTouchListener<T>(private val activity: Activity) : View.OnTouchListener {

    /**
     * Called once per start; the same bean goes to both createFile and stop.
     */
    abstract fun getBean(): T

    abstract fun createFile(bean: T): File

    abstract fun onCancelChanged(cancel: Boolean)

    abstract fun stop(cancel: Boolean, bean: T, file: File)

    private val permissions = arrayOf("android.permission.RECORD_AUDIO")
    private val permissionHelper by lazy { PermissionHelper(activity) }
    private var recorder: AudioRecorder? = null
    private var cancel = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> when {
                // Without the permission this press only asks for it, so recording needs a second
                // press once it is granted.
                !permissionHelper.hasPermissions(permissions) -> permissionHelper.requestPermissions(permissions)
                recorder == null -> start()
            }
            // The test fires only when the finger's side of the line differs from the flag. With a
            // height of 100, y = -150 flips it once, and y = -120 after that changes nothing.
            MotionEvent.ACTION_MOVE -> if (recorder != null && (event.y < -v.height) != cancel) {
                cancel = !cancel
                onCancelChanged(cancel)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A gesture the system takes away counts as cancelled.
                if (event.action == MotionEvent.ACTION_CANCEL) cancel = true
                recorder?.stop()
            }
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true
    }

    private fun start() {
        val bean = getBean()
        cancel = false
        onCancelChanged(false)
        recorder = AudioRecorder(activity, object : AudioRecorder.RecordListener {
            override fun onFinish(file: File, cancelled: Boolean) {
                recorder = null
                // The copy overwrites any existing target, and the temporary recording is deleted
                // afterwards.
                val target = createFile(bean).apply { parentFile?.mkdirs() }
                file.copyTo(target, true)
                file.delete()
                stop(cancel || cancelled, bean, target)
            }
        }, 60_000L).apply { start() }
    }
}
