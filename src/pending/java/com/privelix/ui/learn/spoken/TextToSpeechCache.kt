/*
 * Turns text into spoken audio and plays it. start resets the shared MediaPlayer, fires the start
 * callback, gets an MP3 file from request on the IO dispatcher, then prepares and plays it,
 * sending any failure to the exception callback. request caches each clip under the app cache
 * directory, in a folder per volume, speed, voice and language, with the file named by the text's
 * hash, so repeated text needs no network call. On a cache miss it signs a sorted parameter map,
 * posts it as a form, decodes the Base64 audio from the JSON reply and writes it through a
 * temporary file.
 */
package com.privelix.ui.learn.spoken

import android.media.MediaPlayer
import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.common.core.util.hash.HashUtils
import com.common.core.util.json.JsonUtils
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.tencent.qcloudtts.VoiceLanguage
import com.tencent.qcloudtts.VoiceSpeed
import com.tencent.qcloudtts.VoiceType
import com.tencent.qcloudtts.VoiceVolume
import java.io.File
import java.io.FileOutputStream
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class TextToSpeechCache(
    private val context: FragmentActivity,
    callback: (Callback.() -> Unit)? = null
) : CoroutineScope by MainScope() {
    /**
     * Every handler defaults to a no-op, so the player listeners and start can call them even when
     * no callback block was given.
     */
    private val callbacks = Callback()
    private object NoOpPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {}
    }

    private object NoOpSeekListener : MediaPlayer.OnSeekCompleteListener {
        override fun onSeekComplete(mp: MediaPlayer?) {}
    }

    /**
     * One player is shared by all start calls. Completion maps to end. Errors are reported as
     * "what:extra", and returning true stops MediaPlayer from also firing the completion listener.
     */
    private val player = MediaPlayer().apply {
        setOnPreparedListener(NoOpPreparedListener)
        setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                callbacks.end()
            }

        })
        setOnSeekCompleteListener(NoOpSeekListener)
        setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(what: MediaPlayer?, what1: Int, what2: Int): Boolean {
                callbacks.exception(Exception("$what1:${what2}"))
                return true
            }

        })
    }

    init {
        context.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The scope is cancelled before the player is released, so pending start
                // coroutines are cancelled first.
                cancel()
                player.release()
            }

        })

        // The configuration block runs once, against the same Callback object the player listeners
        // read.
        callback?.invoke(callbacks)
    }

    fun start(text: String) = launch {
        try {
            // The first reset stops any clip that is playing while the download runs. The second
            // reset returns the player to idle, which setDataSource requires.
            player.reset()
            callbacks.start()

            val mp3 = request(text.trim())

            player.reset()
            player.setDataSource(mp3.path)
            player.prepare()
            player.start()
        } catch (e: Exception) {
            e.printStackTrace()
            callbacks.exception(e)
        }
    }

    suspend fun request(
        text: String,
        volume: VoiceVolume = VoiceVolume.VOICE_VOLUME_ZERO,
        speed: VoiceSpeed = VoiceSpeed.VOICE_SPEED_NORMAL,
        type: VoiceType = VoiceType.VOICE_TYPE_AFFNITY_FEMALE,
        language: VoiceLanguage = VoiceLanguage.VOICE_LANGUAGE_ENGLISH
    ) = withContext(Dispatchers.IO) {
        // Gives cacheDir/TextToSpeech/volume/speed/type/language, so the same text with other
        // voice settings gets its own file.
        val path = File(
            context.cacheDir,
            "/TextToSpeech/${volume.num}/${speed.num}/${type.num}/${language.num}"
        ).apply { mkdirs() }

        val audioPath = File(path, "${HashUtils.hash(text)}.mp3")
        // On a cache hit the file is returned without a request. start trims the text first, so "
        // hi " and "hi" share one file.
        if (audioPath.exists()) return@withContext audioPath

        val timestamp = System.currentTimeMillis() / 1000

        // A TreeMap keeps the keys in ascending order. Both the signing string and the form body
        // are built in that order.
        val params = TreeMap<String, Any>()
        params["Action"] = "TextToVoice"
        params["Version"] = "2018-05-22"
        params["Region"] = "ap-beijing"
        params["Text"] = text
        params["SessionId"] = UUID.randomUUID().toString()
        params["ModelType"] = 1
        params["Volume"] = volume.num
        params["Speed"] = speed.num
        params["ProjectId"] = 0
        params["VoiceType"] = type.num
        params["PrimaryLanguage"] = language.num
        params["SampleRate"] = "16000"
        params["Codec"] = "mp3"
        params["Timestamp"] = timestamp
        // The nonce is the timestamp plus 90.
        params["Nonce"] = timestamp + (1 * 1 * 30 * 3)
        params["SecretId"] = "YOUR_SECRET_ID"

        // The signature is added only after signing, so it is not part of the signed string. An
        // empty result from generateSign becomes an exception here.
        val sign = generateSign(params)
        if (sign.isNullOrEmpty()) throw Exception("TtsGenerateSignFail:tts生成sign失败")

        params["Signature"] = sign

        val builder = FormBody.Builder()

        for ((k, v) in params) {
            builder.add(k, v.toString())
        }

        val request = Request.Builder()
            .url("https://aai.tencentcloudapi.com/")
            .post(builder.build())
            .build()

        val client: OkHttpClient = OkHttpClient().newBuilder().build()

        val response = client.newCall(request).execute()

        // A non-2xx status closes the response and throws "code:message".
        if (!response.isSuccessful) {
            response.close()
            throw Exception("${response.code}:${response.message}")
        }

        val body = response.body?.string() ?: ""
        if (body.isEmpty()) throw Exception("InvalidParam:参数解析失败")

        val audio = JsonUtils.fromJson(body, object : TypeToken<Audio>() {}.type) as Audio

        val r = audio.response
        // The service can answer with HTTP success and still report a failure. That shows up as a
        // non-empty Error.Code.
        if (!r.isSuccess) throw Exception("${r.error.code}:${r.error.message}")

        // The bytes go to a .tmp file first, so a failed write never leaves an .mp3 that the cache
        // check would treat as complete.
        val tmp = File(path, "${HashUtils.hash(text)}.tmp")
        FileOutputStream(tmp).use { it.write(r.audioStream) }

        tmp.copyTo(audioPath, true)
        tmp.delete()

        audioPath
    }

    /**
     * Joins the sorted keys as "k=v" pairs with "&", unencoded, after the POST-plus-host prefix,
     * as in {A=1, B=x} → prefix + "A=1&B=x". The result is signed with HMAC-SHA1 and
     * Base64-encoded without line breaks. Any exception returns "".
     */
    private fun generateSign(params: Map<String, *>): String {
        try {
            // 计算签名串
            val secretKey = "YOUR_SECRET_KEY"

            // 构造字符串
            val s = params.keys.joinToString(
                separator = "&",
                prefix = "POSTaai.tencentcloudapi.com/?",
                transform = { "${it}=${params[it]}" })

            // 生成签名
            val signingKey = SecretKeySpec(secretKey.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac: ByteArray = mac.doFinal(s.toByteArray(charset("UTF-8")))

            return Base64.encodeToString(rawHmac, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("tts", "generate sign fail")
        }
        return ""
    }

    /**
     * The handlers are plain vars, so assigning one later affects only calls made after the
     * change.
     */
    class Callback {
        var exception: (Exception) -> Unit = NoOpExceptionHandler
        var start: () -> Unit = NoOpStartHandler
        var end: () -> Unit = NoOpEndHandler

        private object NoOpExceptionHandler : (Exception) -> Unit {
            override fun invoke(p1: Exception) {}
        }

        private object NoOpStartHandler : (() -> Unit) {
            override fun invoke() {}
        }

        private object NoOpEndHandler : (() -> Unit) {
            override fun invoke() {}
        }
    }

    /**
     * Mirrors the JSON shape {"Response":{…}}. Fields that are absent keep their defaults, so a
     * reply without an Error counts as success.
     */
    class Audio {
        @SerializedName("Response")
        var response = Response()

        class Response {
            @SerializedName("Audio")
            var audio: String = ""

            @SerializedName("SessionId")
            var sessionId: String = ""

            @SerializedName("RequestId")
            var requestId: String = ""

            @SerializedName("Error")
            var error = Error()

            // Decodes again on every access. Empty audio gives an empty array.
            val audioStream get() = Base64.decode(audio, Base64.DEFAULT)

            val isSuccess get() = error.code.isEmpty()

            class Error {
                @SerializedName("Code")
                var code: String = ""

                @SerializedName("Message")
                var message: String = ""
            }
        }
    }
}
