/*
 * A vertical list of check-in posts that leaves all loading, liking, deleting and voice playback
 * to function properties the host assigns, and wires its adapter's callbacks to those hooks, to a
 * comment input dialog and to a detail screen. The host fills in Config and the lambdas, then
 * calls start or updateData to load the first page. While attached to a window, the view listens
 * on two broadcast receivers. Post removals, additions and edits signalled elsewhere are applied
 * to the adapter in place, and refresh or update signals trigger a full reload. The comment dialog
 * needs the view's context to be an Activity, and the host must forward onActivityResult to this
 * view.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.fragment.circlefragment.CircleClassBroadcast
import com.renvatec.sdk.circle.fragment.circlefragment.CircleClassPostBroadcast
import com.renvatec.sdk.circle.fragment.circlefragment.details.ClockDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.theme.adapter.ClockInPostsAdapter
import com.renvatec.sdk.circle.fragment.circlefragment.theme.bean.AnswerBean
import com.renvatec.sdk.circle.fragment.circlefragment.theme.bean.CommentBean
import com.renvatec.sdk.circle.fragment.circlefragment.theme.comment.CommentInputDialog
import com.renvatec.sdk.util.LoginUtil
import java.util.Random

class ClockInPostsListView : BetterRecyclerView {
    var onListener: OnListener? = null
    val config: Config = Config()
    /**
     * start, updateData and every refresh broadcast end up calling this hook, so a host that keeps
     * the default no-op never gets any data.
     */
    var startDate: () -> Unit = {}
    /**
     * The only caller shown, nextPosts, always passes true, and it is reached from the adapter's
     * onLoadMore callback.
     */
    var loadMore: (isFirst: Boolean) -> Unit = {}
    var updater: () -> Unit = {}
    var dianzhan: (answerBean: AnswerBean) -> Unit = {}
    var comments: (answerBean: AnswerBean) -> Unit = {}
    var voicePlay: (text: String) -> Unit = {}
    private var isLoading = false
    /**
     * Created lazily but forced on first access inside either constructor, so it exists before the
     * view is used; its callbacks read config live, so changes to Config later still take effect.
     */
    val postsAdapter: ClockInPostsAdapter by lazy {
        ClockInPostsAdapter(object : ClockInPostsAdapter.PostsAdapterCallback {
            override fun onItemClick(bean: AnswerBean) {
                ClockDetailsActivity.launch(context, bean.id, config.circleId, config.postType)
            }

            override fun onDianzhanClick(bean: AnswerBean) {
                dianzhan(bean)
            }

            // The single dialog instance is reused, so every click resets commentId, content and
            // mode; without this a draft or target from the previous comment would carry over to
            // the new post.
            override fun onCommentClick(isReplay: Boolean, bean: AnswerBean) {
                commentInputDialog.config.isReply = isReplay
                commentInputDialog.config.answerId = bean.id
                commentInputDialog.config.replyName = bean.nickname
                commentInputDialog.config.commentId = 0
                commentInputDialog.config.content = ""
                commentInputDialog.config.mode = 0
                commentInputDialog.show()
            }

            override fun getEmptyHint(): String {
                return config.emptyHint
            }

            override fun isAllowDelete(): Boolean {
                return config.allowDelete
            }

            // Requests are ignored silently unless the user is logged in and the post's status is
            // 1.
            override fun onDeleteRequest(bean: AnswerBean) {
                if (LoginUtil.isLogin() && bean.status == 1) {
                    deleteDialog(bean)
                }
            }

            override fun isAllowLike(): Boolean {
                return config.allowLike
            }

            override fun onVoicePlay(contentUrl: String) {
                voicePlay(contentUrl)
            }

            override fun onLoadMore() {
                nextPosts()
            }

        })
    }
    private var date: ArrayList<AnswerBean> = ArrayList()

    /**
     * Both constructors repeat the same setup; a change to one has to be copied to the other.
     */
    constructor(context: Context) : super(context) {
        this.isNestedScrollingEnabled = true
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = postsAdapter
        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.isNestedScrollingEnabled = true
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = postsAdapter
        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })
    }

    fun start() {
        startDate()
    }

    /**
     * Receivers are registered on each attach and unregistered on the matching detach, so
     * broadcasts only reach the list while it is on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circleClassPostBroadcast.register(context)
        circleClassBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleClassPostBroadcast.unregister(context)
        circleClassBroadcast.unregister(context)
    }

    fun nextPosts() {
        loadMore(true)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        commentInputDialog.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Built on first use, either the first comment click or onActivityResult; the cast throws
     * there if the view was inflated with a non-Activity context.
     */
    private val commentInputDialog: CommentInputDialog by lazy {
        CommentInputDialog(context as Activity, object : CommentInputDialog.CommentDialogCallback {
            override fun onLoadingChanged(loading: Boolean) {
                onListener?.onLoadingChanged(loading)
            }
        })
    }

    fun updateData() {
        // Scrolls to the top first so the reloaded first page is shown from its start instead of
        // at the old scroll offset.
        scrollToPosition(0)
        startDate()
    }

    interface OnListener {
        fun onLoadingChanged(loading: Boolean)

        fun setSwipeRefresh(isRefresh: Boolean)
    }

    class Config {
        var classId = 0
        var circleId = 0
        var postType = 0
        var maxCount = 0
        var pageIndex = 0
        var pageCount = 0
        var userId = 0
        var allowLike = false
        var allowDelete = false
        var commentHint: String = ""
        var allowComment = false
        private val emptyHints = arrayListOf("学习永远不晚，现在开始打卡练习吧！", "坚持学霸路线不动摇，来一条属于你的吧！")
        /**
         * Chosen once per Config instance: nextInt(2) yields 0 or 1, indexing the two-element
         * list, so the hint stays the same for the view's lifetime unless the host overwrites it.
         */
        var emptyHint: String = emptyHints[Random().nextInt(2)]
    }

    private fun deleteDialog(bean: AnswerBean) {
        AlertDialog.Builder(context)
                .setMessage("是否删除打卡？")
                .setPositiveButton(
                        "删除"
                ) { _, _ ->
                    onListener?.onLoadingChanged(true)
                    // Loading is switched on before the hook runs; switching it off is left to
                    // whoever handles deleteClock.
                    val clockId = bean.id
                    deleteClock(clockId)
                }
                .setNegativeButton("取消", null).create().show()
    }

    /**
     * Despite the parameter name, deleteDialog passes the post's id here, not a comment id.
     */
    var deleteClock: (commentId: Int) -> Unit = {}

    private fun deleteCommentDialog(commentBean: CommentBean) {
        AlertDialog.Builder(context)
                .setMessage("是否删除评论？")
                .setPositiveButton(
                        "删除"
                ) { _, _ -> onListener?.onLoadingChanged(true) }
                .setNegativeButton("取消", null).create().show()
    }

    private val circleClassBroadcast: CircleClassBroadcast = CircleClassBroadcast().apply {
        setOnRefreshListener {
            updateData()
        }
    }

    private val circleClassPostBroadcast: CircleClassPostBroadcast = CircleClassPostBroadcast().apply {
        // Delete, add and modify events change single adapter items by clockId, while update and
        // refresh events reload the whole list through updateData.
        setOnDeleteListener { clockId ->
            postsAdapter.removeItem(clockId)

        }
        setOnAddListener { clockId ->
            postsAdapter.addItem(clockId)
        }
        setOnUpdateListener { _, commentBeans, _ ->
            updateData()
        }
        setOnModifyListener { clockId ->
            postsAdapter.modifyItem(clockId)
        }
        setOnIndexListener { clockId ->

        }
        setOnRefreshListener {
            updateData()
        }

    }

}
