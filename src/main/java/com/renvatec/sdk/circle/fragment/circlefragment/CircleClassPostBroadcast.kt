/*
 * Receiver that maps five actions to five callbacks the host assigns; each callback defaults to a
 * no-op, so an event with no callback set is ignored. The answer id is read for every action, but
 * only the update-item and delete-post callbacks use it.
 */
package com.renvatec.sdk.circle.fragment.circlefragment

import android.content.Intent
import android.content.IntentFilter
import app.comment.model.Comment
import app.ui.circle.broadcast.BaseActionReceiver

/** Receives the class ring's clock-in changes that [CircleNotifier] sends. */
class CircleClassPostBroadcast : BaseActionReceiver() {
    var onUpdateQunDeleteMember: () -> Unit = {}
    var onUpdateQunAddMember: () -> Unit = {}
    var onUpdateItemData: (answerId: Int, comments: ArrayList<Comment>, isComment: Boolean) -> Unit = { _, _, _ -> }
    var onDeletePost: (answerId: Int) -> Unit = {}
    var onChangeReply: () -> Unit = {}

    /**
     * All five actions go into one filter, matching the branches of handleAction.
     */
    override fun getIntentFilter() = IntentFilter().apply {
        listOf(ACTION_DELETE_MEMBER, ACTION_ADD_MEMBER, ACTION_UPDATE_ITEM, ACTION_DELETE_POST, ACTION_CHANGE_REPLY).forEach { addAction(it) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleAction(action: String, intent: Intent) {
        // Read up front for every action; an intent without it gives 0.
        val answerId = intent.getIntExtra(EXTRA_ANSWER_ID, 0)
        when (action) {
            ACTION_DELETE_MEMBER -> onUpdateQunDeleteMember()
            ACTION_ADD_MEMBER -> onUpdateQunAddMember()
            // A missing extra, or one that is not an ArrayList, becomes an empty list, and a
            // missing flag becomes false, so the callback never gets null.
            ACTION_UPDATE_ITEM -> onUpdateItemData(answerId, intent.getSerializableExtra(EXTRA_COMMENTS) as? ArrayList<Comment> ?: ArrayList(), intent.getBooleanExtra(EXTRA_IS_COMMENT, false))
            ACTION_DELETE_POST -> onDeletePost(answerId)
            ACTION_CHANGE_REPLY -> onChangeReply()
        }
    }

    companion object {
        /**
         * Action names shared with CircleNotifier; sender and filter must use these same
         * constants.
         */
        const val ACTION_DELETE_MEMBER = "circle_class_delete_member"
        const val ACTION_ADD_MEMBER = "circle_class_add_member"
        const val ACTION_UPDATE_ITEM = "circle_class_update_item"
        const val ACTION_DELETE_POST = "circle_class_delete_post"
        const val ACTION_CHANGE_REPLY = "circle_class_change_reply"
        /**
         * Extra keys CircleNotifier writes and handleAction reads.
         */
        const val EXTRA_ANSWER_ID = "intent_answerId"
        const val EXTRA_COMMENTS = "intent_comments"
        const val EXTRA_IS_COMMENT = "intent_isComment"
    }
}
