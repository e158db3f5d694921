package app.ui.fifty

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/** Records the microphone into a file in the cache; stop() hands the file to the listener. */
class AudioRecorder(private val context: Context, private val listener: RecordListener) {

    interface RecordListener {
        fun onPrepare()
        fun onStart()
        fun onResume()
        fun onPause()
        fun onStop()
        fun onCancel()
        fun onFinish(file: File, cancelled: Boolean)
        fun onProgress(total: Long, current: Long)
        fun onVolume(volume: Float)
        fun onDuration(duration: Long, total: Long)
    }

    private var recorder: MediaRecorder? = null
    private val file = File(File(context.cacheDir, "record").apply { mkdirs() }, "${System.currentTimeMillis()}.m4a")

    fun start() {
        listener.onPrepare()
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
        listener.onStart()
    }

    fun stop() {
        val r = recorder ?: return
        recorder = null
        r.stop()
        r.release()
        listener.onStop()
        listener.onFinish(file, false)
    }
}
