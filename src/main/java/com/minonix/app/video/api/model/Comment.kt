/*
 * Gson model of a student video's detail response. The video's own fields and its author sit at
 * the top level, and commentList holds the comments, each of which can hold replies in its own
 * commentList. The fields are private and read through accessor methods, and detail returns the
 * same object, so callers can treat the top level as the detail. A missing author or list reads as
 * an empty string or empty list through orEmpty.
 */
package com.minonix.app.video.api.model

import com.google.gson.annotations.SerializedName

/**
 * 学生视频详情：视频信息与评论列表
 */
class Comment {
    @SerializedName("stuVideoId")
    private val id: Int = 0
    @SerializedName("title")
    private val title: String = ""
    @SerializedName("videoUrl")
    private val videoUrl: String = ""
    @SerializedName("coverUrl")
    private val coverUrl: String = ""
    @SerializedName("seeTimes")
    private val seeTimes: Int = 0
    @SerializedName("dianzanNum")
    private val dianzanNum: Int = 0
    @SerializedName("isDianzan")
    private val isDianzan: Boolean = false
    @SerializedName("commentNum")
    private val commentNum: Int = 0
    @SerializedName("author")
    private val author: Author? = null
    /**
     * The fully qualified name points at the nested Comment class, not the outer class of the same
     * name.
     */
    @SerializedName("commentList")
    private val commentList: List<com.minonix.app.video.api.model.Comment.Comment>? = null

    /** The server sends the video fields at the top level. */
    fun detail() = this

    fun cover() = coverUrl

    fun videoUrl() = videoUrl

    fun title() = title

    fun avatar() = author?.imageUrl.orEmpty()

    fun userName() = author?.nickname.orEmpty()

    fun watchCount() = seeTimes

    fun commentCount() = commentNum

    fun likeCount() = dianzanNum

    fun isLiked() = isDianzan

    fun comments(): List<com.minonix.app.video.api.model.Comment.Comment> = commentList.orEmpty()

    class Author {
        @SerializedName("nickname")
        val nickname: String? = null
        @SerializedName("imageUrl")
        val imageUrl: String? = null
    }

    /** 评论；replies 为其下的回复 */
    class Comment {
        @SerializedName("id")
        private val id: Int = 0
        @SerializedName("parentId")
        private val parentId: Int = 0
        @SerializedName("userId")
        private val userId: Int = 0
        /**
         * This arrives as a number, and canDelete counts only 1 as the user's own comment.
         */
        @SerializedName("isOneself")
        private val isOneself: Int = 0
        @SerializedName("nickname")
        val nickname: String = ""
        @SerializedName("imageUrl")
        val avatar: String = ""
        @SerializedName("createtime")
        val time: String = ""
        @SerializedName("content")
        val content: String = ""
        @SerializedName("toCommentName")
        val toName: String = ""
        /**
         * Inside the nested class, Comment means that nested class, so replies have the same type
         * as comments, one level per commentList.
         */
        @SerializedName("commentList")
        private val commentList: List<Comment>? = null

        val name get() = nickname

        val replies: List<Comment> get() = commentList.orEmpty()

        fun id() = id

        fun parentId() = parentId

        fun userId() = userId

        /** Only your own comments can be deleted. */
        fun canDelete() = isOneself == 1

        fun replies() = replies
    }
}
