/*
 * Sends broadcasts that the two circle receivers turn into callbacks. Likes, unlikes and added
 * comments all go out as ACTION_UPDATE_ITEM with the answer id; likes and unlikes carry an empty
 * comment list and isComment false.
 */
package com.renvatec.sdk.circle.fragment.circlefragment

import android.content.Context
import android.content.Intent
import app.comment.model.Comment
import com.renvatec.sdk.circle.fragment.circlefragment.CircleClassPostBroadcast.Companion as Post

/** Sends the clock-in changes to [CircleClassPostBroadcast] / [CircleClassBroadcast]. */
object CircleNotifier {
    /**
     * The comment list goes in as a Serializable extra; the receiver reads it back with
     * getSerializableExtra.
     */
    fun notifyCommentAdded(context: Context, answerId: Int, comments: ArrayList<Comment>, isComment: Boolean) =
        context.sendBroadcast(Intent(Post.ACTION_UPDATE_ITEM).putExtra(Post.EXTRA_ANSWER_ID, answerId)
            .putExtra(Post.EXTRA_COMMENTS, comments).putExtra(Post.EXTRA_IS_COMMENT, isComment))

    fun notifyLiked(context: Context, answerId: Int) = notifyCommentAdded(context, answerId, ArrayList(), false)

    fun notifyUnliked(context: Context, answerId: Int) = notifyCommentAdded(context, answerId, ArrayList(), false)

    /**
     * The id is put under the answer-id key of the post receiver.
     */
    fun notifyCommentDeleted(context: Context, commentId: Int) =
        context.sendBroadcast(Intent(Post.ACTION_CHANGE_REPLY).putExtra(Post.EXTRA_ANSWER_ID, commentId))

    /**
     * The only notice for CircleClassBroadcast; it carries no extras.
     */
    fun notifyAnswerChanged(context: Context) = context.sendBroadcast(Intent(CircleClassBroadcast.ACTION_REFRESH))
}
