/*
 * Rewrites each outgoing API request so its body carries the session token when one exists, and
 * sets the User-Agent and Accept-Language headers from NetworkConfig. It then buffers the reply,
 * reads a text copy of it, and parses that copy as BaseData to trigger App.reLogin or
 * App.updateCreditSum. The caller gets back the original response, with its body still unread.
 */
package app.http.logging

import app.common.UserSession.SessionManager
import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import com.google.gson.reflect.TypeToken
import com.minonix.app.App
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

class HeaderInterceptor : Interceptor {
    // Looks at up to 16 code points of the first 64 bytes; any non-whitespace control character means binary content.
    @Throws(EOFException::class)
    private fun isPlainText(buffer: Buffer): Boolean {
        val prefix = Buffer()
        // Caps the sample at 64 bytes. Shorter bodies are sampled whole, so a 10-byte body copies
        // 10 bytes.
        val byteCount = if (buffer.size < 64) buffer.size else 64L
        buffer.copyTo(prefix, 0, byteCount)
        for (i in 0..15) {
            // A body shorter than 16 code points stops here and counts as text; an empty body is
            // text too.
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    }

    // Adds the session token to the request body, sets the common headers and inspects the API reply.
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        val newBuilder: Request.Builder
        // Form fields are copied in their original order, and the token is appended last. The
        // request is always resent as a POST.
        if (body is FormBody) {
            val builder = FormBody.Builder()
            for (i in 0 until body.size) {
                builder.add(body.name(i), body.value(i))
            }
            val token = SessionManager.getToken()
            if (token.isNotEmpty()) {
                builder.add("token", token)
            }
            newBuilder = request.newBuilder().post(builder.build())
        } else if (body is MultipartBody) {
            // Keeps the original multipart subtype. Existing parts are reused unchanged, and the
            // token goes in a new form-data part at the end.
            val partBuilder = MultipartBody.Builder().setType(body.type)
            val iterator = body.parts.iterator()
            while (iterator.hasNext()) {
                partBuilder.addPart(iterator.next())
            }
            val token = SessionManager.getToken()
            if (token.isNotEmpty()) {
                partBuilder.addFormDataPart("token", token)
            }
            newBuilder = request.newBuilder().post(partBuilder.build())
        } else {
            // When the request has no form or multipart body but a token exists, it becomes a POST
            // whose form body holds only the token. Without a token, the request keeps its method
            // and body.
            val token = SessionManager.getToken()
            if (token.isNotEmpty()) {
                val builder = FormBody.Builder()
                builder.add("token", token)
                newBuilder = request.newBuilder().post(builder.build())
            } else {
                newBuilder = request.newBuilder()
            }
        }
        // Removing each header before adding it replaces any value the caller set, so only one
        // value is sent.
        val response = chain.proceed(
            newBuilder.removeHeader("User-Agent").addHeader("User-Agent", NetworkConfig.userAgent)
                .removeHeader("Accept-Language").addHeader("Accept-Language", NetworkConfig.acceptLanguage).build()
        )
        val responseBody = response.body
        val contentType = responseBody?.contentType()
        val source = responseBody?.source()
        // Pulls the whole body into the source's buffer. Reading a clone of that buffer leaves the
        // body intact for whoever consumes the response.
        source?.request(Long.MAX_VALUE)
        // Stays empty when there is no body or the sample looks binary, so an empty string is
        // parsed.
        var str = ""
        if (source != null) {
            val buffer = source.buffer
            if (isPlainText(buffer)) {
                val charset: Charset = contentType?.charset() ?: UTF8
                str = buffer.clone().readString(charset)
            }
        }
        // Any exception from parsing or from the App calls is printed and ignored, and the
        // response is still returned.
        try {
            val type = object : TypeToken<BaseData<*>>() {
            }.type
            val baseData = ApiClientFactory.parse(str, type) as BaseData<*>?
            if (baseData != null && baseData.isReLogin) {
                App.reLogin(baseData.msg)
            }

            val creditData = baseData?.creditData
            // A credit update needs a parsed reply with the success flag set and a non-empty
            // creditSum.
            if (baseData != null && creditData != null && baseData.isSuccess &&
                creditData.creditSum.isNotEmpty() == true
            ) {
                App.updateCreditSum(creditData.creditSum)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    companion object {
        /**
         * Used when the response content type names no charset.
         */
        private val UTF8: Charset = Charset.forName("UTF-8")
    }
}
