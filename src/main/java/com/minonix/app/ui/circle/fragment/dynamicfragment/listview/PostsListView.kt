/*
 * Wraps a PostsAdapter whose listener reads its display choices from the current BaseDataSource
 * and Config and forwards user actions. Row and comment taps go to PostsListListener, likes go to
 * the dianzhan block, confirmed deletes go to deleteDongtai, and load-more requests go to
 * setLoadMore's block. While attached, it also listens to PostActionReceiver and applies like,
 * delete and comment-count changes straight to the adapter. The owner fetches pages and calls
 * setData, passing isFirst to choose between replacing and appending.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.listview

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.circle.model.CirclePost
import app.circle.posts.adapter.PostsAdapter
import app.ui.circle.broadcast.PostActionReceiver
import com.minonix.app.common.ui.ImageBrowseActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity

/**
 * A list of circle posts (PostsAdapter) that pages through [setLoadMore], hands likes and deletes to
 * its owner, and follows the post broadcasts (likes, deletes, comment counts, new posts).
 */
class PostsListView(context: Context, attrs: AttributeSet?) : MyRecyclerView(context, attrs) {

    /** What the list shows and allows; [CircleDataSource] is the circle feed's. */
    open class BaseDataSource {
        open val isActionsVisible = true
        open val isFromShown = true
    }

    /**
     * Settings read by the adapter listener and setData: moreOn gates paging, hint is the
     * empty-list text, and collapsible decides whether post text starts folded.
     */
    class Config {
        var moreOn = true
        var emptyOn = true
        var hint = ""
        var details = false
        var collapsible = true
        var allImages = false
        var likeUsers = false

        fun setLoadMoreEnabled(enabled: Boolean) { moreOn = enabled }
        fun setShowEmptyView(show: Boolean) { emptyOn = show }
        fun setEmptyText(text: String) { hint = text }
        fun setDetailsMode(details: Boolean) { this.details = details }
        fun setContentCollapsible(collapsible: Boolean) { this.collapsible = collapsible }
        fun setShowAllImages(show: Boolean) { allImages = show }
        fun setShowLikeUsers(show: Boolean) { likeUsers = show }
    }

    interface PostsListListener {
        fun onItemClick(postsBean: CirclePost) {}
        fun onPostsClick(postsBean: CirclePost) {}
        fun onScrollChanged(isUpward: Boolean) {}
        fun setSwipeRefresh(refreshing: Boolean) {}
        fun onLoading(loading: Boolean) {}
    }

    val config = Config()
    /**
     * Replaced by setBaseDataSource; the listener reads it on every call rather than keeping a
     * copy.
     */
    private var dataSource = BaseDataSource()
    private var listener: PostsListListener? = null
    /**
     * These do nothing until setDianzhan, setDeleteDongtai and setLoadMore set them.
     */
    private var dianzhan: (CirclePost) -> Unit = {}
    private var deleteDongtai: (Int) -> Unit = {}
    private var loadMore: (Boolean) -> Unit = {}

    private val postsAdapter = PostsAdapter(object : PostsAdapter.PostListener {
        override fun isActionsVisible() = dataSource.isActionsVisible
        override fun showNewPostEntry() = false
        override fun isFromShown() = dataSource.isFromShown
        // Both from-flags follow isFromShown.
        override fun isFromVisible() = dataSource.isFromShown
        override fun isTextExpanded() = !config.collapsible
        // Commenting follows the same flag as the actions, so a source that hides actions also
        // blocks comments.
        override fun canComment() = dataSource.isActionsVisible
        override fun isAdmin() = false
        override fun onPostClick(postsBean: CirclePost) {
            // A tap calls onItemClick and then onPostsClick, and both default to doing nothing.
            listener?.onItemClick(postsBean)
            listener?.onPostsClick(postsBean)
        }
        override fun onPostLongClick(postsBean: CirclePost) {}
        override fun onFromClick(circleId: Int, circleName: String, circleType: Int) = CricleDetailsActivity.start(context, circleId)
        override fun onLikeClick(postsBean: CirclePost) = dianzhan(postsBean)
        override fun onPictureClick(paths: ArrayList<String>, index: Int, view: View) = ImageBrowseActivity.startWithPaths(context, paths, index)
        override fun onMoreClick(postsBean: CirclePost, v: View) {
            // Only the author may delete a post.
            if (postsBean.isOneself != "1") return
            // The id is passed on only after the user confirms; cancelling closes the dialog with
            // no call.
            AlertDialog.Builder(context).setMessage("确定删除这条动态吗？")
                .setPositiveButton("删除") { _, _ -> deleteDongtai(postsBean.id) }
                .setNegativeButton("取消", null).show()
        }
        // A comment tap acts like a post tap.
        override fun onCommentClick(postsBean: CirclePost) = onPostClick(postsBean)
        override fun onPreviewClick(postsBean: CirclePost, view: View) {}
        override fun getEmptyIconRes() = 0
        override fun getEmptyText() = config.hint
        override fun onLoadMore() {
            // With paging off, load-more requests from the adapter are dropped; false asks for a
            // following page, while the true case comes from the receiver below.
            if (config.moreOn) loadMore(false)
        }
    })

    private val receiver = PostActionReceiver().apply {
        addLikeListener = { postsAdapter.likePost(it) }
        deleteLikeListener = { postsAdapter.unlikePost(it) }
        likesListener = { id, likes -> postsAdapter.updateLikes(id, likes) }
        commentNumListener = { id, num -> postsAdapter.updateCommentNum(id, num) }
        deleteListener = { postsAdapter.removePost(it) }
        // A newly sent post reloads the list from the first page through loadMore(true).
        sendPostListener = { loadMore(true) }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = postsAdapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The receiver is registered only while the view is attached and unregistered on detach,
        // so a detached list gets no broadcasts and the receiver is not left registered.
        receiver.register(context)
    }

    override fun onDetachedFromWindow() {
        receiver.unregister(context)
        super.onDetachedFromWindow()
    }

    fun setBaseDataSource(source: BaseDataSource) { dataSource = source }
    fun setOnListener(l: PostsListListener) { listener = l }
    fun setDianzhan(block: (CirclePost) -> Unit) { dianzhan = block }
    fun setDeleteDongtai(block: (Int) -> Unit) { deleteDongtai = block }
    fun setLoadMore(block: (isFirstLoad: Boolean) -> Unit) { loadMore = block }

    /** A first page replaces the list (and ends a pull-to-refresh); a later page is appended. */
    fun setData(list: List<CirclePost>, isFirst: Boolean) {
        // The adapter's paging switch is copied from config on each page, so a change to
        // config.moreOn takes effect at the next setData.
        postsAdapter.isEnabledMore = config.moreOn
        postsAdapter.setData(list, isFirst)
        if (isFirst) listener?.setSwipeRefresh(false)
    }

    fun setPostsBean(postsBean: CirclePost) {
        // Shows a single post as a fresh first page, with isShowNotMore cleared first.
        postsAdapter.isShowNotMore = false
        postsAdapter.setData(listOf(postsBean), true)
    }

    fun loadMoreFailed() = postsAdapter.loadMoreFailed()
}
