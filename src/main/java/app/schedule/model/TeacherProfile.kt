/*
 * Holds one teacher's profile as Gson fills it from JSON, and stays Serializable so it can be
 * passed whole. Image and video fields keep the received paths, and their getters pass them
 * through AppConfig.resolveUrl on every read. The list getters turn a null, which Gson can write
 * past Kotlin's non-null types, into an empty list.
 */
package app.schedule.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TeacherProfile : Serializable {
    @SerializedName("id") var teacherId = 0;
    @SerializedName(value = "userId") var userId = 0;
    @SerializedName(value = "nickname") var nickname = "";
    /**
     * The field keeps the received path, and every read resolves it again to a full URL; a full
     * URL is kept as it is.
     */
    @SerializedName(value = "certification") var certification =""
        get() = AppConfig.resolveUrl(field)
    @SerializedName(value = "imageUrl") var imageUrl = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName(value = "matching") var matching = ""
    @SerializedName(value = "age") var age = ""
    @SerializedName(value = "videoId") var videoId = ""
    @SerializedName(value = "videoBannerUrl") var videoBannerUrl = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName(value = "trait") var trait = ""
    @SerializedName(value = "experience") var experience = ""
    @SerializedName(value = "outcome") var outcome = ""
    /**
     * Each read builds a new resolved list, so edits to the returned list are not stored, while
     * Gson, reading the field directly, serializes the raw paths.
     */
    @SerializedName(value = "certifications") var certifications = ArrayList<String>()
        get() {
            if (field.isNullOrEmpty()) return ArrayList()
            return ArrayList(field.map { AppConfig.resolveUrl(it) })
        }
    @SerializedName(value = "labels") var labels = ArrayList<Label>()
        get() {
            if (field.isNullOrEmpty()) return ArrayList()
            return field
        }
    @SerializedName(value = "experiences") var experiences = ArrayList<Experience>()
        get() {
            if (field.isNullOrEmpty()) return ArrayList()
            return field
        }
}
