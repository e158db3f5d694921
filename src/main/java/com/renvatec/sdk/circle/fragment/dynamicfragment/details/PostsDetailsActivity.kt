/*
 * Shows one circle post with its comments and lets the user like the post, comment on it, reply to
 * comments and delete their own comments. Every change goes through a CircleApi call inside a
 * coroutine and is followed by loadData, which fetches the post detail again and hands it to
 * updateView to refill the adapter. Broadcast receivers for comment and login events trigger the
 * same reload, so changes made elsewhere also refresh this screen. The post id and the
 * auto-open-comment flag arrive as intent extras written by the companion's launch.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.details

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UserSession.SessionManager
import com.renvatec.sdk.circle.R
import app.circle.comment.ui.CommentInputDialog
import app.circle.model.CirclePost as PostsBean
import com.renvatec.sdk.circle.fragment.dynamicfragment.post.AccountBroadcast
import app.ui.circle.broadcast.PostActionReceiver as CirclePostBroadcast
import app.minonix.ring.api.RingApi as CircleApi
import app.ui.listeners.setOnRefreshListener
import app.common.api.data as awaitData
import app.ui.base.BaseActivity
import app.toast.showShortToast as toast
import com.renvatec.sdk.login.LoginUtil
import app.circle.comment.ui.PostsCommentAdapter
import kotlinx.android.synthetic.main.circle_posts_details_activity.*
import kotlinx.coroutines.Job

class PostsDetailsActivity : BaseActivity() {

    /**
     * Read lazily from the intent written by launch; falls back to 0 when the extra is absent.
     */
    private val postsId by lazy {
        intent.getIntExtra(postsIdKey, 0)
    }

    private val isOpenComment by lazy {
        intent.getBooleanExtra(isOpenCommentKey, false)
    }

    /**
     * The dialog routes each submitted comment into postComment; its loading callback is left
     * empty.
     */
    private val commentInputDialog by lazy {
        CommentInputDialog(this, object :
            CommentInputDialog.OnCommentListener {
            override fun sendComment(
                postsId: Int,
                commentId: Int,
                userId: Int,
                content: String
            ) {
                postComment(postsId, commentId, userId, content)
            }

            override fun setLoading(value: Boolean) {
            }

        })
    }
    /**
     * Null until the first successful loadData, which is why callers fall back to ringId 0.
     */
    private var bean: PostsBean? = null
    private val commentAdapter =
        PostsCommentAdapter(object :
            PostsCommentAdapter.OnCommentListener {
            // Opens the input on the post itself, with 0 as the comment id, matching what
            // updateView passes when auto-opening.
            override fun onPostsClick(postsBean: PostsBean) {
                if (!checkLogin())
                    return
                commentInputDialog.showInput(
                    this@PostsDetailsActivity.bean?.ringId ?: 0,
                    postsBean.id,
                    postsBean.stuId,
                    0,
                    postsBean.stuName
                )
            }

            override fun onLikeClick(postsBean: PostsBean) {
                toggleLike(postsBean)
            }

            // Here the tapped comment's own id is passed as the comment id, while onReplyItemClick
            // passes groundId instead.
            override fun onCommentReply(type: Int, commentId: Int, commentAccountId: Int, nickName: String) {
                if (!checkLogin()) {
                    return
                }
                // Type 1 offers deleting the comment instead of replying to it
                if (type == 1) {
                    showDeleteCommentDialog(postsId, commentId)
                } else {
                    commentInputDialog.showInput(
                        bean?.ringId ?: 0,
                        postsId,
                        commentAccountId,
                        commentId,
                        nickName
                    )
                }
            }

            override fun onReplyItemClick(commentId: Int, commentAccountId: Int, nickName: String, groundId: Int) {
                if (!checkLogin())
                    return
                // The user's own comment can be deleted, others can be replied to
                if (commentAccountId == SessionManager.userId) {
                    showDeleteCommentDialog(postsId, commentId)
                } else {
                    commentInputDialog.showInput(
                        bean?.ringId ?: 0,
                        postsId,
                        commentAccountId,
                        groundId,
                        nickName
                    )
                }
            }

        })

    // Opens the comment input only on the first load when requested by the intent
    private var initOpenComment = true

    /**
     * Returns false and opens the login flow when nobody is signed in, so callers simply return.
     */
    private fun checkLogin(): Boolean {
        if (!LoginUtil.isLogin()) {
            LoginUtil.toLogin(this)
            return false
        }
        return true
    }

    /**
     * Comment add or delete events reload the detail. These include the delete event that
     * deleteComment sends from this same screen.
     */
    private val circlePostBroadcast = CirclePostBroadcast().apply {
        addCommentListener = {
            updateData()
        }
        deleteCommentListener = { _, _ ->
            updateData()
        }
    }

    /**
     * A likeStatus of 1 means the post is already liked, so the like is cancelled. Any other
     * value, such as 0, sends a like. A success broadcast goes out only after awaitData returns,
     * and this screen does not reload afterwards.
     */
    fun toggleLike(postsBean: PostsBean): Job {
        return loadingDialog.launchWithLoading(this@PostsDetailsActivity, false) {
            if (postsBean.likeStatus != 1) {
                CircleApi.likeDongtai(postsBean.id).awaitData()
                CirclePostBroadcast.sendAddLike(
                    this@PostsDetailsActivity,
                    postsBean.id
                )
            } else {
                CircleApi.cancelTeaLike(postsBean.id).awaitData()
                CirclePostBroadcast.sendDeleteLike(
                    this@PostsDetailsActivity,
                    postsBean.id
                )
            }
        }
    }

    /**
     * The detail is refetched only after the server call returns. If awaitData throws, loadData is
     * skipped.
     */
    fun postComment(
        postsId: Int,
        commentId: Int,
        userId: Int,
        content: String
    ): Job {
        return loadingDialog.launchWithLoading(this@PostsDetailsActivity) {
            CircleApi.commentOnDongtai(
                postsId,
                commentId,
                userId,
                content
            ).awaitData()
            loadData()
        }
    }

    /**
     * The delete broadcast goes out before this screen reloads, so other listeners learn of it
     * first.
     */
    fun deleteComment(commentId: Int, postId: Int): Job {
        return loadingDialog.launchWithLoading(this@PostsDetailsActivity) {
            CircleApi.deleteComment(commentId).awaitData()
            CirclePostBroadcast.sendDeleteComment(
                this@PostsDetailsActivity,
                postId,
                commentId
            )
            loadData()
        }
    }

    /**
     * A null detail is treated as a deleted post: a toast is shown and the screen closes.
     */
    private suspend fun loadData() {
        val bean: PostsBean? = CircleApi.getDongtaiDetail(postsId).awaitData()
        // Cleared before the branch, so the pull-to-refresh spinner stops whether or not the post
        // still exists.
        swipeRefreshLayout.isRefreshing = false
        if (bean != null) {
            updateView(bean)
        } else {
            toast("该条动态已被删除")
            finish()
        }
    }

    /**
     * Called on every reload, including pull-to-refresh, broadcasts and login, so the adapter is
     * fully replaced each time.
     */
    private fun updateView(bean: PostsBean) {
        this.bean = bean
        commentAdapter.setPostsBean(bean)
        commentAdapter.replaceItems(bean.comments)
        // initOpenComment is cleared here, so the intent's request opens the input only once and
        // not again on later reloads.
        if (isOpenComment && initOpenComment) {
            initOpenComment = false
            commentInputDialog.showInput(bean.ringId, postsId, bean.stuId, 0, "")
        }
        // Posted to the view's queue so the comment count goes out after the current layout work.
        recyclerView.post {
            CirclePostBroadcast.sendCommentNum(
                this@PostsDetailsActivity,
                bean.id,
                bean.commentNum
            )
        }
    }

    /**
     * The positive button forwards the ids to deleteComment, whose parameter order is the reverse
     * of this method's.
     */
    private fun showDeleteCommentDialog(postsId: Int, commentId: Int) {
        AlertDialog.Builder(this)
            .setMessage("是否删除评论？")
            .setPositiveButton("删除") { _, _ ->
                deleteComment(commentId, postsId)
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    /**
     * Runs the first load when the activity is created. Later reloads go through updateData.
     */
    private fun start() {
        ll_postdetails.launch(this) {
            loadData()
        }
    }

    /**
     * Receivers listen only while the window is attached. onDetachedFromWindow undoes each
     * registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circlePostBroadcast.register(this)
        accountBroadcast.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circlePostBroadcast.unregister(this)
        accountBroadcast.unregister(this)
    }

    /**
     * Reloads under the loading helper. The false argument is the same one toggleLike passes.
     */
    private fun updateData() {
        loadingDialog.launchWithLoading(this, false) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_posts_details_activity)
        setupStatusBar()
        btn_back.setOnClickListener {
            onBackPressed()
        }
        swipeRefreshLayout.setOnRefreshListener(this) {
            updateData()
        }
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.setAdapter(commentAdapter)
        start()
    }

    /**
     * Reloads after a login so the detail is fetched again for the newly signed-in account.
     */
    private val accountBroadcast = AccountBroadcast().apply {
        login = {
            updateData()
        }
    }

    companion object {

        /**
         * The same keys are used by launch to write the extras and by the lazy properties to read
         * them.
         */
        private var postsIdKey = "intent_postsId"
        private var isOpenCommentKey = "intent_isOpenComment"

        fun launch(context: Context, postsId: Int, isOpenComment: Boolean = false) {
            Intent(context, PostsDetailsActivity::class.java).apply {
                putExtra(postsIdKey, postsId)
                putExtra(isOpenCommentKey, isOpenComment)
                // Lets a caller that is not an Activity start this screen. Assigning flags
                // replaces any flags already set.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }

    }

}
