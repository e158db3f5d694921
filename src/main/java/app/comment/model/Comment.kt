/*
 * Holds one comment as parsed by Gson through the SerializedName keys, with its replies nested as
 * further Comment objects in commentList. The avatar path is turned into a full address through
 * AppConfig each time it is read. Both list getters hand back a fresh empty list when the stored
 * field is null or empty, so callers need no null checks.
 */
package app.comment.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Comment : Serializable {
    //comment id
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("studentId")
    var studentId: Int = 0
    //评论id
    @SerializedName("commentId")
    var commentId: Int = 0
    //评论人身份标识
    @SerializedName("commentIdentity")
    var commentIdentity: Int = 0
    //声音大小
    @SerializedName("voiceSize")
    var voiceSize: Long = 0
    //要评论的id
    @SerializedName("toCommentId")
    var toCommentId: Int = 0
    //要评论id的身份标识
    @SerializedName("toCommentIdentity")
    var toCommentIdentity: Int = 0
    //是否就是本身
    @SerializedName("isOneself")
    var isOneself: Int = 0
    //评论人
    @SerializedName("commentName")
    var commentName: String = ""
    //评论文字
    @SerializedName("commentText")
    var commentText: String = ""
    //头像，读取时转换为完整地址
    @SerializedName("commentPic")
    var commentPic: String = ""
        get() = AppConfig.resolveUrl(field)
        set(value) {
            // Only the raw value is stored, so the resolved address is recomputed on every get.
            field = value
        }
    //签名
    @SerializedName("commentOther")
    var commentOther: String = ""

    //点赞头像
    @SerializedName("commentOtherList")
    var commentOtherList: ArrayList<String> = ArrayList()
        get() = if(field.isNullOrEmpty()) ArrayList<String>() else field
        set(value) {field=value}

    //评论框架
    @SerializedName("frame")
    var frame: String = ""
    //被评论人
    @SerializedName("toCommentName")
    var toCommentName: String = ""
    //评论状态
    @SerializedName("state")
    var state: String = ""
    //视频审核状态
    @SerializedName("videoStatus")
    var videoStatus: String = ""
    //视频id
    @SerializedName("videoId")
    var videoId: String = ""
    //是否已点赞
    @SerializedName("isComment")
    var isComment: Int = comment_type_2
    //评论时间
    @SerializedName("createtime")
    var createtime: String = ""
    //评论列表
    @SerializedName("commentList")
    var commentList: ArrayList<Comment> = ArrayList()
        get() = if(field.isNullOrEmpty()) ArrayList<Comment>() else field
        set(value) {field=value}

    /**
     * True only for the value 1; the default 0 and any other value give false.
     */
    fun isCommentIdentityOne(): Boolean {
        return commentIdentity == 1
    }

    fun isToCommentIdentityOne(): Boolean {
        return toCommentIdentity == 1
    }


    /**
     * comment_type_2 is the starting value of isComment for an object built without that key.
     */
    companion object {
        val comment_type_1 = 1
        val comment_type_2 = 2
    }


}
