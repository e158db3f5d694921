/*
 * Adds fields to OkHttp multipart builders, silently skipping null files or values; file parts get
 * a content type guessed from the file name.
 */
package app.http

import java.io.File
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 文件上传参数
 */
fun MultipartBody.Builder.addFileField(name: String, file: File?): MultipartBody.Builder {
    // The file's own name serves both as the part's filename and as the key for the MIME lookup.
    return file?.let { addFormDataPart(name, it.name, it.asRequestBody("${getMimeType(it.name)}".toMediaType())) } ?: this
}

/**
 * 普通参数
 */
fun MultipartBody.Builder.addValueField(name: String, value: Any?): MultipartBody.Builder {
    return value?.let { addFormDataPart(name, it.toString()) } ?: this
}

/**
 * 根据后缀获取MIME类型
 */
fun getMimeType(filename: String): String {
    // Extensions that the platform map does not know fall back to application/octet-stream.
    return URLConnection.getFileNameMap().getContentTypeFor(filename) ?: "application/octet-stream"
}

/**
 * 创建文件 Part
 */
fun MultipartBody.Builder.createFilePart(name: String, file: File): MultipartBody.Part {
    // The part also stays in this builder, so any later build of it includes the part too.
    return addFileField(name, file).build().parts.last()
}
