/*
 * Holds a topic's item list, plus the Item and Comment types. Gson maps the key videoUrl to
 * Item.url.
 */
package app.minonix.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicInfo : Serializable {
    var items: List<Item> = emptyList()

    class Item(
        val id: Int = 0,
        val title: String = "",
        @SerializedName("videoUrl") val url: String = ""
    ) : Serializable

    /**
     * Only content, likeNum and isLike are var; every other field is fixed once the comment is
     * built.
     */
    class Comment(
        val id: Int = 0,
        val userId: Int = 0,
        val replyUserId: Int = 0,
        val replyUserName: String = "",
        val name: String = "",
        val avatar: String = "",
        val time: String = "",
        val commentNum: Int = 0,
        var content: String = "",
        var likeNum: Int = 0,
        var isLike: Boolean = false
    ) : Serializable
}
