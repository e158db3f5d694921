/*
 * Passes post events between screens through Android broadcasts: a like list, a like added or
 * removed, the collect state, the comment count, a deleted post, a new post, and a comment added
 * or deleted. Each send function in the companion puts one action and its extras into an Intent
 * and calls Context.sendBroadcast. On the receiving side, getIntentFilter names the same nine
 * actions, and handleAction reads the extras back and calls the matching listener. Senders and
 * receiver share only the private constants in the companion, so adding an event means adding a
 * constant, a filter entry, a when branch and a send function together.
 */
package app.ui.circle.broadcast

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.circle.model.LikeBean

/**
 * 用于与帖子相关的广播
 */
class PostActionReceiver : BaseActionReceiver() {
    /**
     * Each listener stays null until a caller assigns one. While a listener is null, its broadcast
     * is ignored and its extras are never read.
     */
    var likesListener: ((postId: Int, likes: ArrayList<LikeBean>) -> Unit)? = null
    var addLikeListener: ((postId: Int) -> Unit)? = null
    var deleteLikeListener: ((postId: Int) -> Unit)? = null
    var collectListener: ((postId: Int, isCollect: Boolean) -> Unit)? = null
    var commentNumListener: ((postId: Int, commentNum: Int) -> Unit)? = null
    var deleteListener: ((postId: Int) -> Unit)? = null
    /**
     * This listener and sendPostListener take no arguments because sendAddComment and sendNewPost
     * put no extras.
     */
    var addCommentListener: (() -> Unit)? = null
    var sendPostListener: (() -> Unit)? = null
    var deleteCommentListener: ((postId: Int, commentId: Int) -> Unit)? = null

    /**
     * The filter adds one entry for each when branch in handleAction, nine in all, so the two
     * lists must change together.
     */
    override fun getIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_LIKES)
        intentFilter.addAction(ACTION_ADD_LIKE)
        intentFilter.addAction(ACTION_DELETE_LIKE)
        intentFilter.addAction(ACTION_IS_COLLECT)
        intentFilter.addAction(ACTION_COMMENT_NUM)
        intentFilter.addAction(ACTION_DELETE)
        intentFilter.addAction(ACTION_SEND_POST)
        intentFilter.addAction(ACTION_ADD_COMMENT)
        intentFilter.addAction(ACTION_DELETE_COMMENT)
        return intentFilter
    }

    override fun handleAction(action: String, intent: Intent) {
        when (action) {
            ACTION_LIKES -> {
                likesListener?.run {
                    // If the post id extra is absent, it reads as 0. A listener therefore cannot
                    // tell a missing extra from post 0.
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    // sendLikes always writes the list through the Serializable putExtra overload,
                    // so it is read back with getSerializableExtra and cast to the list type.
                    val likes = intent.getSerializableExtra(EXTRA_LIKES) as ArrayList<LikeBean>
                    this.invoke(postId, likes)
                }
            }
            ACTION_ADD_LIKE -> {
                addLikeListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    this.invoke(postId)
                }
            }
            ACTION_DELETE_LIKE -> {
                deleteLikeListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    this.invoke(postId)
                }
            }
            ACTION_IS_COLLECT -> {
                collectListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    // If the extra is absent, the collect state reads as false.
                    val isCollect = intent.getBooleanExtra(EXTRA_IS_COLLECT, false)
                    this.invoke(postId, isCollect)
                }
            }
            ACTION_COMMENT_NUM -> {
                commentNumListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    // If the comment count is absent, it reads as 0, just like the post id.
                    val commentNum = intent.getIntExtra(EXTRA_COMMENT_NUM, 0)
                    this.invoke(postId, commentNum)
                }
            }
            ACTION_DELETE -> {
                deleteListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    this.invoke(postId)
                }
            }
            ACTION_SEND_POST -> {
                // No extras are read here. The event only signals that a post was sent.
                sendPostListener?.run { this.invoke() }
            }
            ACTION_ADD_COMMENT -> {
                addCommentListener?.run { this.invoke() }
            }
            ACTION_DELETE_COMMENT -> {
                deleteCommentListener?.run {
                    val postId = intent.getIntExtra(EXTRA_POST_ID, 0)
                    val commentId = intent.getIntExtra(EXTRA_COMMENT_ID, 0)
                    this.invoke(postId, commentId)
                }
            }
        }
    }

    /**
     * Because the companion is named BROADCASTER, its functions can be called as
     * PostActionReceiver.sendDelete(context, id) or
     * PostActionReceiver.BROADCASTER.sendDelete(context, id).
     */
    companion object BROADCASTER {
        private const val EXTRA_POST_ID = "intent_postId"
        private const val EXTRA_LIKES = "intent_likes"
        private const val EXTRA_IS_COLLECT = "intent_isCollect"
        private const val EXTRA_COMMENT_NUM = "intent_commentNum"
        private const val EXTRA_COMMENT_ID = "intent_commentId"

        /**
         * Each action appends the class's qualified name with no separator. For example,
         * "action_likes" becomes "action_likesapp.ui.circle.broadcast.PostActionReceiver". These
         * are val rather than const because the name comes from a runtime call.
         */
        private val ACTION_LIKES = "action_likes" + PostActionReceiver::class.java.name
        private val ACTION_ADD_LIKE = "action_addLike" + PostActionReceiver::class.java.name
        private val ACTION_DELETE_LIKE = "action_deleteLike" + PostActionReceiver::class.java.name
        private val ACTION_IS_COLLECT = "action_isCollect" + PostActionReceiver::class.java.name
        private val ACTION_COMMENT_NUM = "action_commentNum" + PostActionReceiver::class.java.name
        private val ACTION_DELETE = "action_delete" + PostActionReceiver::class.java.name
        private val ACTION_SEND_POST = "action_sendPost" + PostActionReceiver::class.java.name
        private val ACTION_ADD_COMMENT = "action_addComment" + PostActionReceiver::class.java.name
        private val ACTION_DELETE_COMMENT = "action_deleteComment" + PostActionReceiver::class.java.name

        /**
         * The intent sets neither a component nor a package. It is an implicit broadcast,
         * delivered to every receiver registered for this action.
         */
        fun sendLikes(context: Context, postsId: Int, likes: ArrayList<LikeBean>) {
            val intent = Intent(ACTION_LIKES)
            intent.putExtra(EXTRA_POST_ID, postsId)
            intent.putExtra(EXTRA_LIKES, likes)
            context.sendBroadcast(intent)
        }

        fun sendAddLike(context: Context, postsId: Int) {
            val intent = Intent(ACTION_ADD_LIKE)
            intent.putExtra(EXTRA_POST_ID, postsId)
            context.sendBroadcast(intent)
        }

        fun sendDeleteLike(context: Context, postsId: Int) {
            val intent = Intent(ACTION_DELETE_LIKE)
            intent.putExtra(EXTRA_POST_ID, postsId)
            context.sendBroadcast(intent)
        }

        fun sendIsCollect(context: Context, postsId: Int, isCollect: Boolean) {
            val intent = Intent(ACTION_IS_COLLECT)
            intent.putExtra(EXTRA_POST_ID, postsId)
            intent.putExtra(EXTRA_IS_COLLECT, isCollect)
            context.sendBroadcast(intent)
        }

        fun sendCommentNum(context: Context, postsId: Int, commentNum: Int) {
            val intent = Intent(ACTION_COMMENT_NUM)
            intent.putExtra(EXTRA_POST_ID, postsId)
            intent.putExtra(EXTRA_COMMENT_NUM, commentNum)
            context.sendBroadcast(intent)
        }

        fun sendDelete(context: Context, postsId: Int) {
            val intent = Intent(ACTION_DELETE)
            intent.putExtra(EXTRA_POST_ID, postsId)
            context.sendBroadcast(intent)
        }

        /**
         * This function sends ACTION_SEND_POST, which handleAction routes to sendPostListener.
         */
        fun sendNewPost(context: Context) {
            val intent = Intent(ACTION_SEND_POST)
            context.sendBroadcast(intent)
        }

        fun sendAddComment(context: Context) {
            val intent = Intent(ACTION_ADD_COMMENT)
            context.sendBroadcast(intent)
        }

        /**
         * On the receiving side, a missing post id or comment id reads as 0.
         */
        fun sendDeleteComment(context: Context, postId: Int, commentId: Int) {
            val intent = Intent(ACTION_DELETE_COMMENT)
            intent.putExtra(EXTRA_POST_ID, postId)
            intent.putExtra(EXTRA_COMMENT_ID, commentId)
            context.sendBroadcast(intent)
        }
    }
}
