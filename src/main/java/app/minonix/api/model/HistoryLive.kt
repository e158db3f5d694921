/*
 * A history live entry; Gson fills id from the key lessonId and url from videoUrl.
 */
package app.minonix.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HistoryLive(
    val videoId: String = "",
    val name: String = "",
    val time: String = "",
    val cover: String = "",
    @SerializedName("lessonId") val id: Int = 0,
    @SerializedName("videoUrl") val url: String = ""
) : Serializable
