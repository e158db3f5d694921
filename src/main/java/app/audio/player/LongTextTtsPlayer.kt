/*
 * Wraps a Tencent Cloud long-text TTS controller so callers can speak, pause, resume and stop text
 * with voice settings fixed at construction. An optional initializer configures a shared
 * PlayerCallback when the player is built. The controller is created lazily on the first playback
 * call. That one callback object serves as both the player callback and the exception handler,
 * forwarding start, end and request errors to caller-set lambdas and only logging other events.
 */
package app.audio.player

import android.content.Context
import app.log.info
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.VoiceLanguage
import com.tencent.qcloudtts.VoiceSpeed
import com.tencent.qcloudtts.VoiceType
import com.tencent.qcloudtts.VoiceVolume
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.tencent.qcloudtts.exception.TtsException

class LongTextTtsPlayer(
    private val context: Context,
    volume: VoiceVolume = VoiceVolume.VOICE_VOLUME_ZERO,
    speed: VoiceSpeed = VoiceSpeed.VOICE_SPEED_NORMAL,
    type: VoiceType = VoiceType.VOICE_TYPE_AFFNITY_FEMALE,
    language: VoiceLanguage = VoiceLanguage.VOICE_LANGUAGE_ENGLISH,
    initializer: (PlayerCallback.() -> Unit)? = null,
) {
    /**
     * Every hook lambda defaults to a no-op, so events fire harmlessly when the caller assigns
     * nothing.
     */
    class PlayerCallback : QCloudPlayerCallback, TtsExceptionHandler {
        var exception: (Exception) -> Unit = {}
        var start: () -> Unit = {}
        var end: () -> Unit = {}
        override fun onRequestException(e: TtsException?) {
            "onRequestException:${e?.errCode}:${e?.errMsg}".info("QCloudPlayerCallback")
            // A null exception is logged but not forwarded; otherwise code and message are joined
            // with a colon, e.g. code 5 and message "x" become "5:x".
            e?.let { exception(Exception("${it.errCode}:${it.errMsg}")) }
        }

        override fun onTTSPlayEnd() {
            "onTTSPlayEnd".info("QCloudPlayerCallback")
            end.invoke()
        }

        override fun onTTSPlayNext() {
            "onTTSPlayNext".info("QCloudPlayerCallback")
        }

        override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {
            "onTTSPlayProgress:$currentWord,$currentIndex".info("QCloudPlayerCallback")
        }

        override fun onTTSPlayResume() {
            "onTTSPlayResume".info("QCloudPlayerCallback")
        }

        override fun onTTSPlayStart() {
            "onTTSPlayStart".info("QCloudPlayerCallback")
            start.invoke()
        }

        override fun onTTSPlayStop() {
            "onTTSPlayStop".info("QCloudPlayerCallback")
        }

        override fun onTTSPlayWait() {
            "onTTSPlayWait".info("QCloudPlayerCallback")
        }
    }

    private val callback = PlayerCallback()

    /**
     * Initialisation and voice settings run only on the first pause, resume, speak or stop call,
     * not at construction.
     */
    private val ttsController by lazy {
        LongTextTtsController().apply {
            // app id, secret id and secret key are placeholders
            init(
                context, "0".toLong(),
                "YOUR_SECRET_ID",
                "YOUR_SECRET_KEY"
            )
            setVoiceSpeed(speed.num)
            setVoiceType(type.num)
            setVoiceVolume(volume.num)
            setVoiceLanguage(language.num)
            setProjectId(0)
        }
    }

    init {
        // This block sits below the callback field so that callback is already assigned when the
        // initializer receives it.
        initializer?.invoke(callback)
    }

    fun pause() {
        ttsController.pause()
    }

    fun resume() {
        ttsController.resume()
    }

    fun speak(text: String) {
        // The same object is passed twice, once as the player callback and once as the exception
        // handler.
        ttsController.startTts(text, callback, callback)
    }

    fun stop() {
        ttsController.stop()
    }
}
