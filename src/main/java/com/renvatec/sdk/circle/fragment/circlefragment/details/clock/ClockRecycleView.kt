/*
 * Shows a vertical list of answer items through ClockInDetailsAdapter and hands every user action
 * to function-typed properties that the host assigns, each of which does nothing until replaced.
 * The adapter's listener routes taps: a user who is not logged in is sent to login, the user's own
 * comments or items get a delete confirmation dialog, and other items go to the reply or comment
 * callbacks. While the view is attached to a window, two broadcast receivers call updateData,
 * which scrolls to the top and asks the host to reload. Config holds flags and a hint that the
 * adapter reads back through the listener.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.clock

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.fragment.circlefragment.CircleClassBroadcast
import com.renvatec.sdk.circle.fragment.circlefragment.CircleClassPostBroadcast
import app.classwork.model.AnswerDetail as AnswerBean
import app.comment.model.Comment as CommentBean
import com.renvatec.sdk.circle.fragment.circlefragment.theme.comment.CommentInputDialog
import com.renvatec.sdk.circle.fragment.circlefragment.theme.view.BetterRecyclerView
import app.comment.model.Comment as CommentsListBean
import com.renvatec.sdk.login.LoginUtil
import java.util.Random

/**
 * 圈子帖子列表RecyclerView
 */
class ClockRecycleView(
    context: Context?, attrs: AttributeSet?
) : BetterRecyclerView(context, attrs) {

    /**
     * Built lazily, so it is first created when onActivityResult runs; the cast needs the view's
     * context to be an Activity, and fails at that moment otherwise. Its refresh signal is passed
     * on to onListener only if one is set.
     */
    private val commentInputDialog: CommentInputDialog by lazy {
        CommentInputDialog(context as Activity, object : CommentInputDialog.OnRefreshListener {
            override fun onRefresh(delete: Boolean) {
                onListener?.onRefresh(delete)
            }
        })
    }

    private var isLoading: Boolean = false

    // 可以进行一些业务配置
    val config = Config()

    // 刷新数据
    var refreshData: () -> Unit = {}

    // 加载更多
    var loadMore: (Boolean) -> Unit = {}

    // 点赞
    var dianzhan: (AnswerBean) -> Unit = {}

    // 评论
    var comment: () -> Unit = {}

    // 回复评论
    var clickReply_comment: ((Int, AnswerBean, CommentBean) -> Unit)? = null

    // 删除评论
    var deleteComment: (Int) -> Unit = {}

    // 删除打卡
    var deleteClock: (Int) -> Unit = {}

    // 语音播放
    var voicePlay: (String) -> Unit = {}

    /**
     * First touched in init, so the adapter is created while the view is constructed. The listener
     * reads config on every call, so later changes to config are seen by the adapter.
     */
    val postsAdapter: ClockInDetailsAdapter by lazy {
        ClockInDetailsAdapter(object : ClockInDetailsAdapter.Listener {
            // 上拉加载更多数据
            override fun onLoadMore() {
                nextPosts()
            }

            // A logged-out user is sent to login; a comment with isOneself equal to 1 opens the
            // delete dialog; any other comment goes to clickReply_comment, which is skipped while
            // it is null.
            override fun onReply(position: Int, answer: AnswerBean, comment: CommentBean) {
                Log.d("ClockRecycleView", "clickReply")
                // 未登录时跳转登录
                if (!LoginUtil.isLogin()) {
                    context?.let { LoginUtil.toLogin(it) }
                } else {

                    //如果是本人的，则弹出删除
                    if (comment.isOneself == 1) {
                        deleteCommentDialog(comment.id)
                    } else {
                        clickReply_comment?.invoke(position, answer, comment)
                    }

                }
            }

            override fun onLike(bean: AnswerBean) {
                dianzhan.invoke(bean)
            }

            override fun onItemClick(bean: AnswerBean) {
                Log.d("ClockRecycleView", "clickItem" + bean.isSelf)


                // Only isSelf equal to 1 offers deletion; any other value, such as 0, calls the
                // comment callback instead.
                if (bean.isSelf == 1) {
                    deleteDialog(bean)
                } else {
                    comment.invoke()
                }
            }

            override fun onSelected(selected: Boolean, bean: AnswerBean) {

            }

            override fun isReplyEnabled() = config.enableReply

            override fun isLikeEnabled() = config.enableLike

            override fun getHint() = config.hint

            // Unlike onReply, comments by other users are ignored here.
            override fun onDeleteComment(answer: AnswerBean, comment: CommentsListBean) {
                //如果是本人的，则弹出删除
                if (comment.isOneself == 1) {
                    deleteCommentDialog(comment.id)
                }
            }

            override fun onVoicePlay(path: String) {

                voicePlay(path)
            }
        })
    }

    private var date = ArrayList<AnswerBean>()


    /**
     * 收到广播后刷新列表数据
     */
    private val circleClassBroadcast = CircleClassBroadcast()
        .apply { onRefresh = { updateData() } }

    private val circleClassPostBroadcast = CircleClassPostBroadcast()
        .apply {
            onUpdateQunDeleteMember = { updateData() }
            onUpdateQunAddMember = { updateData() }

            // Whatever item data arrives is discarded, and the whole list is reloaded.
            onUpdateItemData = { _, _, _ ->
                updateData()
            }

            // 删除帖子
            onDeletePost = { postsAdapter.deleteItem(it) }

            onChangeReply = { updateData() }
        }

    /**
     * 检查用户是否登录，未登录时跳转到登录页
     */
    private fun checkLogin(): Boolean {
        // Starts the login screen and returns false, so a caller can stop before acting as a
        // logged-out user.
        if (!LoginUtil.isLogin()) {
            LoginUtil.toLogin(context)
            return false
        }
        return true
    }

    /**
     * Only the positive button passes the comment id to deleteComment; cancelling closes the
     * dialog without any callback.
     */
    private fun deleteCommentDialog(id: Int) {
        //弹出dialog
        val dialog = AlertDialog.Builder(context)
            .setMessage("是否删除评论？")
            .setPositiveButton("删除") { _, _ ->
                deleteComment.invoke(id)
            }
            .setNegativeButton("取消", null)
        dialog.create().show()

    }

    private fun deleteDialog(bean: AnswerBean) {
        //弹出dialog
        val dialog = AlertDialog.Builder(context)
            .setMessage("是否删除打卡？")
            .setPositiveButton("删除") { _, _ ->
                //删除
                onListener?.onRefresh(true)
                // The host first gets onRefresh(true) and only then the deletion request with the
                // item's id.
                deleteClock.invoke(bean.id)
            }
            .setNegativeButton("取消", null)
        dialog.create().show()
    }

    fun start() {}

    // 列表事件回调
    interface OnListener {
        fun onRefresh(delete: Boolean)
        //是否正在刷新中
        fun setSwipeRefresh(refresh: Boolean)
    }

    var onListener: OnListener? = null

    init {
        isNestedScrollingEnabled = true
        postsAdapter.setPreLoadMore(true)
        // A zero change duration stops changed items from cross-fading when they are updated.
        itemAnimator?.changeDuration = 0L
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = postsAdapter
        addOnChildAttachStateChangeListener(ChildAttachListener())
    }

    /**
     * 注册广播
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here and unregistering in onDetachedFromWindow keeps each receiver
        // registered only while the view is in a window, and registers it again on each re-attach.
        circleClassPostBroadcast.register(context)
        circleClassBroadcast.register(context)
    }

    /**
     * 取消注册广播
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleClassPostBroadcast.unregister(context)
        circleClassBroadcast.unregister(context)
    }

    class ChildAttachListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
        }

        override fun onChildViewDetachedFromWindow(view: View) {
        }
    }

    // 将结果交给评论输入框处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding creates the dialog on the first call, so the cast of context to Activity is
        // checked here.
        commentInputDialog.onActivityResult(requestCode, resultCode, data)
    }

    // 获取帖子数据
    fun nextPosts() {
        // Always passes true to the host's loadMore.
        loadMore(true)
    }

    // 回到顶部并刷新数据
    fun updateData() {
        // Scrolls to position 0 before asking the host for fresh data.
        scrollToPosition(0)
        refreshData()
    }

    class Config {
        var isDetails = false
        var answerId = 0
        var fromType = 0
        var enableReply: Boolean = false
        var enableLike: Boolean = false
        var enableDelete: Boolean = false
        var pageIndex: Int = 0
        var totalCount: Int = 0
        var pageSize: Int = 0
        var lastPosition: Int = 0
        var currentPosition: Int = 0
        var replyText: String = ""

        // 本地预设提示语
        private val hints: ArrayList<String> = arrayListOf(
            "学习永远不晚，现在开始打卡练习吧！",
            "坚持学霸路线不动摇，来一条属于你的吧！",
        )
        /**
         * Picked once, when the Config is constructed: nextInt(2) returns 0 or 1, choosing one of
         * the two hints, and it stays fixed for the life of this Config.
         */
        var hint: String = hints[Random().nextInt(hints.size)]  // 提示语
    }

}
