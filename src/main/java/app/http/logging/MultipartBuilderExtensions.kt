/*
 * Extensions on `MultipartBody.Builder` that add a part only for a non-null value and return the
 * builder either way, so calls chain. File parts get a MIME type guessed from the file name.
 */
package app.http.logging

import java.io.File
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

fun MultipartBody.Builder.addFormDataFile(name: String, file: File?) = when  {
    file != null -> addFormDataPart(name, file.name, file.asRequestBody(guessMimeType(file.name).toMediaType()))
    else -> this
}

fun MultipartBody.Builder.addBooleanField(name: String, value: Boolean?) = when {
    value != null -> addFormDataPart(name, value.toString())
    else -> this
}

fun MultipartBody.Builder.addNumberField(name: String, number: Number?) = when {
    number != null -> addFormDataPart(name, number.toString())
    else -> this
}

fun MultipartBody.Builder.addStringField(name: String, value: String?) = when {
    value != null -> addFormDataPart(name, value)
    else -> this
}

/**
 * The JDK file-name map matches by extension; unknown names fall back to application/octet-stream.
 */
fun guessMimeType(filename: String): String {
    val fileNameMap = URLConnection.getFileNameMap()
    return fileNameMap.getContentTypeFor(filename) ?: "application/octet-stream"
}

/**
 * Builds a body from the builder so far and returns its last part, which is the file part just
 * added.
 */
fun MultipartBody.Builder.createFilePart(name: String, file: File): MultipartBody.Part {
    return addFormDataFile(name, file).build().parts.last()
}
