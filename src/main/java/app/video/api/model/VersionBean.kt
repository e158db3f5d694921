/*
 * Gson model of a version reply, whose private fields are read through versionCode() and url().
 */
package app.video.api.model

import com.google.gson.annotations.SerializedName

class VersionBean {
    @SerializedName("versionCode")
    private var versionCode: Long = 0
    @SerializedName("url")
    private var url: String = ""

    fun versionCode() = versionCode

    fun url() = url
}
