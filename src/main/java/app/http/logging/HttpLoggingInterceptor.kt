/*
 * Logs each OkHttp call as two lines: the request URL with its form or multipart parameters
 * appended as a query string, then the response body when it looks like text. `intercept` sends
 * every call through `proceedWithRequestLog`, which collects the lines in a list and hands them to
 * `logLines` in a `finally` block, tagged with a number from the shared companion counter.
 * `logAndProceed` is a fuller variant that also logs headers, body sizes, timing and gunzipped
 * content. Both read the response by buffering its source and decoding a clone, so the caller can
 * still read the body afterwards.
 */
package app.http.logging

import app.log.info
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

/**
 * An OkHttp interceptor which logs the request URL together with its form or multipart
 * parameters, followed by the plain-text response body.
 */
class HttpLoggingInterceptor : Interceptor
{
    // Every call takes the short URL-plus-body path; `logAndProceed` is not reached from here.
    override fun intercept(chain: Interceptor.Chain): Response = proceedWithRequestLog(chain)

    // Returns true only for an encoding other than identity or gzip, e.g. "br". A missing header
    // gives false, and gzip is left for `gunzip` to decode.
    private fun isEncodedBody(headers: Headers): Boolean
    {
        val contentEncoding = headers["Content-Encoding"]

        return contentEncoding != null &&
                !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }

    // Emits one "name: value" line per value, so a header sent twice yields two lines.
    private fun headerLines(headers: Headers): ArrayList<String>
    {
        val list = ArrayList<String>()

        for (name in headers.names())
        {
            for (header in headers.values(name))
            {
                list.add("$name: $header")
            }
        }
        return list
    }

    // Each pair is prefixed with "&" and the first one is then stripped, e.g. a=1, b=2 gives
    // "&a=1&b=2" and then "a=1&b=2". An empty form stays "".
    private fun formBodyToString(body: FormBody): String
    {
        var result = ""

        for (i in 0 until body.size)
        {
            result += "&${body.name(i)}=${body.value(i)}"
        }
        return result.replaceFirst("&", "")
    }

    @Throws(IOException::class)
    private fun multipartBodyToString(body: MultipartBody): String
    {
        var result = ""

        body.parts.forEach {

            // This is the text after the first colon of the part's whole header block, which is
            // where the disposition's name and filename attributes are looked up.
            val part = it.headers.toString()
            val name = part.substringAfter(":")
            // File parts log their filename instead of their content, so file bytes are never read
            // into the log.
            val containsFilename = name.contains("filename=\"")
            val attrName = substringBetween(name, "name=\"", "\"")

            val attrValue = when
            {
                containsFilename -> substringBetween(name, "filename=\"", "\"")
                else ->
                {
                    // Only non-file parts are written into a fresh buffer and decoded with their
                    // own charset, or UTF-8 when none is given.
                    val bodyBuffer = Buffer()
                    it.body.writeTo(bodyBuffer)
                    val attrKey = it.body.contentType()?.charset() ?: utf8
                    bodyBuffer.readString(attrKey)
                }
            }

            result += "&$attrName=$attrValue"
        }
        return result.replaceFirst("&", "")
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small
     * sample of code points to detect unicode control characters commonly used in binary file
     * signatures.
     */
    @Throws(EOFException::class)
    private fun isPlainText(buffer: Buffer): Boolean
    {
        // At most 64 bytes are sampled: a 10-byte buffer copies 10, a 1000-byte buffer copies 64.
        val bufferSize = when
        {
            buffer.size < 64 -> buffer.size
            else -> 64L
        }

        val result = Buffer()

        // Copying leaves the source buffer unread, so the caller can still decode it in full.
        buffer.copyTo(result, 0, bufferSize)

        // Checks up to 16 code points and stops early on a short sample. Tab and newline pass as
        // whitespace, while a NUL byte fails.
        for (i in 0..15)
        {
            if (result.exhausted()) break

            val codePoint = result.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint))
            {
                return false
            }
        }
        return true
    }

    // Lines are flushed in `finally`, so a failed call is still logged with its FAILED line before
    // the exception is rethrown.
    @Throws(IOException::class)
    private fun logAndProceed(chain: Interceptor.Chain): Response
    {
        val logs = arrayListOf<String>()

        val request = chain.request()

        val requestMethod = request.method

        logs.add("--> $requestMethod ${request.url}")
        logs.addAll(headerLines(request.headers))

        val requestBody = request.body

        if (requestBody != null)
        {
            val requestLength = requestBody.contentLength()
            val requestContentType = requestBody.contentType()

            if (requestContentType != null)
            {
                logs.add("Content-Type: $requestContentType")
            }

            // An unknown length (-1) or zero is left out of the log.
            if (requestLength > 0)
            {
                logs.add("Content-Length: $requestLength")
            }

            val requestBuffer = Buffer()

            requestBody.writeTo(requestBuffer)

            // The encoding is taken from the request headers, not from the body's content type.
            if (isEncodedBody(request.headers))
            {
                logs.add("--> END $requestMethod (encoded body omitted)")
            }
            else
            {
                val charset = requestContentType?.charset() ?: utf8

                if (isPlainText(requestBuffer))
                {
                    val rawRequestBody = requestBuffer.readString(charset)
                    if (rawRequestBody.isNotEmpty())
                    {
                        logs.add(rawRequestBody)
                    }

                    logs.add("--> END $requestMethod ($requestLength-byte body)")
                }
                else
                {
                    logs.add("--> END $requestMethod (binary $requestLength-byte body omitted)")
                }
            }
        }
        else
        {
            logs.add("--> END (body is null)")
        }

        return try
        {
            // The time covers only `proceed`, that is, downstream interceptors and the network.
            // `toMillis` truncates, so 1,999,999 ns gives 1 ms.
            val requestTimeStart = System.nanoTime()
            val responseProceed = chain.proceed(request)
            val requestTimeEnd = System.nanoTime()
            val requestTime = TimeUnit.NANOSECONDS.toMillis(requestTimeEnd - requestTimeStart)

            val responseDescription: String = responseProceed.message
            val responseCode: Int = responseProceed.code
            val responseUrl: HttpUrl = request.url
            val unitMs = " (${requestTime}ms)"
            val responseStartDescription = "<-- $responseCode $responseDescription $responseUrl$unitMs"

            logs.add(responseStartDescription)

            val responseHeaders = responseProceed.headers

            logs.addAll(headerLines(responseHeaders))

            val responseBody = responseProceed.body

            if (responseBody == null)
            {
                logs.add("<-- END (body is null)")
                responseProceed
            }
            else if (isEncodedBody(responseHeaders))
            {
                logs.add("<-- END (encoded body omitted)")
                responseProceed
            }
            else
            {
                val responseLength = responseBody.contentLength()
                val responseContentType = responseBody.contentType()

                val source = responseBody.source()

                // Pulls the whole body into the source's buffer, stopping when the source is
                // exhausted.
                source.request(Long.MAX_VALUE) // Buffer the entire body.

                var buffer = source.buffer
                // -1 marks a body that is not gzipped and selects which END line is written.
                var gzippedLength: Long = -1

                if ("gzip".equals(responseHeaders["Content-Encoding"], ignoreCase = true))
                {
                    gzippedLength = buffer.size
                    // `gunzip` reads from a clone, so the response source still holds the
                    // compressed bytes for the caller.
                    buffer = gunzip(buffer)
                }
                when
                {
                    !isPlainText(buffer) ->
                    {
                        logs.add("<-- END (binary ${buffer.size}-byte body omitted)")
                        responseProceed
                    }
                    else ->
                    {
                        var rawResponseBody = "" // Use empty string as "null" response body.

                        // A declared length of 0 skips decoding, while an unknown length (-1) is
                        // still read.
                        if (responseLength != 0L)
                        {
                            val responseCharset = responseContentType?.charset() ?: utf8
                            rawResponseBody = buffer.clone().readString(responseCharset)
                            logs.add(rawResponseBody)
                        }
                        if (gzippedLength != -1L)
                        {
                            logs.add("<-- END (${buffer.size}-byte, $gzippedLength-gzipped-byte body)")
                            // Example: <-- END (43-byte, 79-gzipped-byte body)
                        }
                        else
                        {
                            logs.add("<-- END (${buffer.size}-byte body)")
                            // Example: <-- END (16-byte body)
                        }
                        responseProceed
                    }
                }
            }
        }
        catch (e: Exception)
        {
            logs.add("<-- FAILED: $e")
            throw e
        }
        finally
        {
            logLines(logs)
        }
    }

    // Locking on this instance keeps the lines of concurrent calls from interleaving. With no
    // `seq`, non-marker lines are indented with two tabs under tag "HttpUtil". With a `seq` such
    // as "7", lines go unindented under "HttpUtil7".
    private fun logLines(list: List<String>, seq: String = "")
    {
        synchronized(this)
        {
            when
            {
                seq.isEmpty() -> list.forEach { line ->
                    val newLine = if (line.startsWith("<--") || line.startsWith("-->")) line else "\t\t$line"
                    newLine.info("HttpUtil")
                }
                else -> list.forEach { line ->
                    line.info("HttpUtil$seq")
                }
            }
        }
    }

    // Adds exactly two lines on success, the URL with its parameters and the body text. On failure
    // it adds the exception message instead of the body.
    @Throws(IOException::class)
    private fun proceedWithRequestLog(chain: Interceptor.Chain): Response
    {
        val logs = arrayListOf<String>()
        return try
        {
            val request = chain.request()
            val requestUrl = request.url
            val requestBody = request.body

            val requestParams = when (requestBody)
            {
                is FormBody -> formBodyToString(requestBody)
                is MultipartBody -> multipartBodyToString(requestBody)
                else -> ""
            }
            // Parameters a=1 are appended as "?a=1" even when the URL already carries a query.
            val urlParams = if (requestParams.isEmpty()) "" else "?$requestParams"

            logs.add("$requestUrl$urlParams")

            val responseProceed = chain.proceed(request)

            var responseBodyString = ""

            val responseBody = responseProceed.body

            // A null or binary body leaves an empty string here.
            if (responseBody != null)
            {
                val contentType = responseBody.contentType()
                val source = responseBody.source()
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer

                when
                {
                    isPlainText(buffer) ->
                    {
                        val resultCharset = contentType?.charset() ?: utf8
                        responseBodyString = buffer.clone().readString(resultCharset)
                    }
                    else -> responseBodyString = ""
                }
            }
            // An empty body line makes the check in `finally` skip logging, so `nextId` is
            // consumed only by calls that are logged.
            logs.add(responseBodyString)
            responseProceed
        }
        catch (e: Exception)
        {
            // A null message becomes the text "null", which is non-empty, so failures with no
            // message are still logged.
            logs.add(e.message.toString())
            throw e
        }
        finally
        {
            // Only logged when every line, including the response body, is non-empty.
            if (logs.all { it.isNotEmpty() }) logLines(logs, "${nextId()}")
        }
    }

    // The search for `close` starts right after `open`. For `form-data; name="a";
    // filename="f.txt"` with open `name="`, the result is "a". If either marker is absent, it
    // returns "".
    private fun substringBetween(str: String, open: String, close: String): String
    {
        var start = str.indexOf(open, 0, false).let { if (it == -1) -1 else it + open.length }

        val end = str.indexOf(close, start, false)

        if (start != -1 && end != -1)
        {
            return str.substring(start, end)
        }
        return ""
    }

    @Throws(IOException::class)
    private fun gunzip(buffer: Buffer): Buffer
    {
        val result = Buffer()
        // Decompresses a clone, so the input buffer keeps its bytes; `use` closes the gzip source.
        GzipSource(buffer.clone()).use { source -> result.writeAll(source) }
        return result
    }

    companion object
    {
        // Fallback charset wherever a content type names none.
        private val utf8: Charset = Charset.forName("UTF-8")
        // Shared by every interceptor instance. It starts at 1, so the first logged call is tagged
        // "HttpUtil1".
        private var counter = 1

        // Returns the current sequence number and advances the counter.
        @Synchronized
        private fun nextId(): Int = counter.also { setCounterValue(it + 1) }

        // Called only from `nextId`, under that method's lock.
        private fun setCounterValue(counterValue: Int)
        {
            counter = counterValue
        }
    }
}
