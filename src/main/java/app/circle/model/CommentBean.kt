package app.circle.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A comment on a circle post; [replies] are the replies under it, [commentId] the comment a reply belongs to. */
class CommentBean : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("userId")
    var userId: Int = 0
    @SerializedName("parentId")
    var commentId: Int = 0
    @SerializedName("isOneself")
    var isOneself: Int = 0
    @SerializedName("nickname")
    var nickName: String = ""
    @SerializedName("imageUrl")
    var avatar: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("createTime")
    var time: String = ""
    @SerializedName("toUserId")
    var replyUserId: Int = 0
    @SerializedName("toNickname")
    var replyNickName: String = ""
    @SerializedName("replies")
    var replies: ArrayList<CommentBean> = ArrayList()
}
