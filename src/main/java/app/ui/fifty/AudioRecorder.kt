/*
 * Records microphone audio to an AAC .m4a file in the cache folder "record" and reports each stage
 * to a RecordListener. start sets the recorder up in the order MediaRecorder requires, and keeps
 * it only if recording began. stop, called directly or by the optional maxDuration timer, releases
 * the recorder and hands over the file. The file name is fixed when the object is built, so
 * starting the same instance again writes to the same file.
 */
package app.ui.fifty

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import java.io.File

/** Records the microphone into a file in the cache; stop() (or [maxDuration] ms, when given) hands the file to the listener. */
class AudioRecorder(private val context: Context, private val listener: RecordListener, private val maxDuration: Long = 0) {

    /** Only [onFinish] is required; the other stages are told to whoever overrides them. */
    interface RecordListener {
        fun onPrepare() {}
        fun onStart() {}
        fun onResume() {}
        fun onPause() {}
        fun onStop() {}
        fun onCancel() {}
        fun onFinish(file: File, cancelled: Boolean)
        fun onProgress(total: Long, current: Long) {}
        fun onVolume(volume: Float) {}
        fun onDuration(duration: Long, total: Long) {}
    }

    private var recorder: MediaRecorder? = null
    private val handler = Handler(Looper.getMainLooper())
    private val file = File(File(context.cacheDir, "record").apply { mkdirs() }, "${System.currentTimeMillis()}.m4a")

    fun start() {
        listener.onPrepare()
        val created = MediaRecorder()
        try {
            created.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // On setup failure the recorder is never stored, so a later stop() returns at once and
            // onFinish is not called.
            created.release()
            listener.onCancel()
            return
        }
        recorder = created
        listener.onStart()
        if (maxDuration > 0) handler.postDelayed({ stop() }, maxDuration)
    }

    fun stop() {
        val r = recorder ?: return
        recorder = null
        handler.removeCallbacksAndMessages(null)
        // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
        // example when stopped right after starting. onFinish then receives cancelled = true.
        val stopped = try { r.stop(); true } catch (e: RuntimeException) { false }
        r.release()
        listener.onStop()
        listener.onFinish(file, !stopped)
    }
}
