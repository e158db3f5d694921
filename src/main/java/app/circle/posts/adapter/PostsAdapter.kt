/*
 * Turns a list of CirclePost records into feed rows for MyRecyclerView, choosing between post
 * rows, an optional new-post entry row and an empty-state row. Layout resource ids double as item
 * types: getItemType maps each item to a layout, and createViewHolderOfType maps that layout back
 * to a holder class. The mutators (like, unlike, remove, collect, follow, comment count, likes)
 * find posts by a linear scan over the shared data list, change the bean in place, then notify
 * either one row or the whole list. PostViewHolder attaches its click handlers once in init and
 * looks up the current row through adapterPosition when a click happens, while bind refills the
 * views from the bean on each bind.
 */
package app.circle.posts.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.classwork.model.AnswerDetail
import app.circle.model.CirclePost
import app.circle.model.LikeBean
import app.common.AppConfig
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.PersonalCircleActivity
import com.talraro.renvatec.japan.ui.circle.classes.audio.AudioPlayLargeView
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.MyRecyclerView
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.PictureGridView
import java.util.ArrayList

/**
 * The same listener is passed to the base Footer and kept here, because its flags decide which
 * views are shown and which click handlers get attached.
 */
class PostsAdapter(val onListener: PostListener) : MyRecyclerView.Footer(onListener) {

    /**
     * One NewPostItem instance is reused, so every first-page load inserts the same object at the
     * top.
     */
    private val newPostItem = NewPostItem()
    /**
     * These layout ids are also the view-type ids returned by getItemType, so each one must stay
     * distinct.
     */
    private val layoutItem = R.layout.circle_posts_list_item
    private val layoutEmpty = R.layout.circle_posts_list_item_empty
    private val layoutNewPost = R.layout.circle_posts_list_item_new_post
    /**
     * Lines the post text is clipped to when the listener reports the text as not expanded.
     */
    private val textMaxLines = 3

    /**
     * Wraps a bean; the update methods below change fields on this bean directly instead of
     * replacing the item.
     */
    class PostItem(val bean: CirclePost) : MyRecyclerView.Item()

    class NewPostItem : MyRecyclerView.Item()

    /**
     * Two separate flags govern the source label: isFromVisible is checked once, when the holder
     * is built, to decide whether btnFrom gets a click handler, while isFromShown is checked on
     * every bind to show or hide it. isActionsVisible controls both the like, comment and more
     * handlers and the visibility of the more button.
     */
    interface PostListener : MyRecyclerView.Listener {

        fun isActionsVisible(): Boolean
        fun showNewPostEntry(): Boolean
        fun isFromShown(): Boolean
        fun isFromVisible(): Boolean
        fun isTextExpanded(): Boolean
        fun canComment(): Boolean
        fun isAdmin(): Boolean
        /**
         * Default empty bodies let implementers skip these two callbacks.
         */
        fun onItemUpdate(bean: CirclePost) {}
        fun onPostClick(postsBean: CirclePost)
        fun onPostLongClick(postsBean: CirclePost)
        fun onFromClick(circleId: Int, circleName: String, circleType: Int)
        fun onLikeClick(postsBean: CirclePost)
        fun onPictureClick(paths: ArrayList<String>, index: Int, view: View)
        fun onCircleClick(bean: AnswerDetail) {}
        fun onMoreClick(postsBean: CirclePost, v: View)
        fun onCommentClick(postsBean: CirclePost)
        fun onPreviewClick(postsBean: CirclePost, view: View)
        fun getEmptyIconRes(): Int
        fun getEmptyText(): String
    }

    /**
     * An item that is neither a PostItem nor a NewPostItem yields 0, which falls through to the
     * plain ViewHolder branch in createViewHolderOfType.
     */
    override fun getItemType(item: MyRecyclerView.Item): Int {
        var itemType = 0
        when (item) {
            is PostItem -> itemType = layoutItem
            is NewPostItem -> itemType = layoutNewPost
        }

        return itemType
    }

    override fun getEmptyLayout(): Int {
        return layoutEmpty
    }

    /**
     * For example, a PostItem gives layoutItem from getItemType, which brings it back here as a
     * PostViewHolder; the casts to PostItem in that holder depend on this pairing.
     */
    override fun createViewHolderOfType(itemView: View, layoutId: Int): MyRecyclerView.ViewHolder {

        return when (layoutId) {
            layoutItem -> PostViewHolder(itemView)
            layoutNewPost -> NewPostViewHolder(itemView)
            else -> MyRecyclerView.ViewHolder(itemView)
        }
    }

    /**
     * The returned EmptyViewHolder fills its views only when the row at its position is the base
     * adapter's EmptyItem.
     */
    override fun createItemViewHolder(itemView: View): MyRecyclerView.ViewHolder {
        return EmptyViewHolder(itemView)
    }

    class NewPostViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView)

    /**
     * Stops at the first PostItem whose id matches and refreshes only that row; it returns false
     * when no row matches. Each call adds one to likeNum, so a count of 4 becomes 5.
     */
    fun likePost(postsId: Int): Boolean {

        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    item.bean.likeStatus = 1//更新状态
                    item.bean.likeNum += 1
                    notifyItemChangedAt(index)
                    return true
                }
            }
        }

        return false
    }

    /**
     * The size is read before the loop, so returning right after removeAt keeps the loop from
     * indexing past the shortened list.
     */
    fun removePost(postsId: Int): Boolean {

        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    //删除指定postId
                    data.removeAt(index)
                    //更新状态
                    notifyItemRemovedAt(index)
                    return true
                }
            }
        }

        return false
    }


    /**
     * The reverse of likePost: the status is reset to 0 and one is subtracted from the count, so 5
     * becomes 4, and only the matching row is refreshed.
     */
    fun unlikePost(postsId: Int): Boolean {
        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    item.bean.likeStatus = 0//更新
                    item.bean.likeNum -= 1
                    notifyItemChangedAt(index)
                    return true
                }
            }
        }

        return false
    }

    /**
     * Only the first matching post is changed, but the whole list is refreshed even when no post
     * matched.
     */
    fun updateCommentNum(postsId: Int, commentNum: Int) {

        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    item.bean.commentNum = commentNum
                    //更新指定动态里面的评论的数量
                    break
                }
            }
        }
        notifyDataChanged()
    }

    /**
     * Appends the post at the end of the list and then refreshes everything.
     */
    fun addPost(postsBean: CirclePost) {
        addItem(PostItem(postsBean))
        notifyDataChanged()
    }

    /**
     * A first page replaces all items, and a later page appends to them. For example, a first page
     * of 3 posts with showNewPostEntry true gives 4 items with NewPostItem at index 0; an empty
     * first page never gets the entry row, and appended pages never add it.
     */
    fun setData(list: List<CirclePost>, isFirst: Boolean) {
        val itemList = ArrayList<MyRecyclerView.Item>()
        for (postsBean in list) {
            itemList.add(PostItem(postsBean))
        }

        if (isFirst) {
            if (list.isNotEmpty() && onListener.showNewPostEntry()) {
                itemList.add(0, newPostItem)
            }
            setItems(itemList)
        } else {
            addItems(itemList)
        }
        notifyDataChanged()
    }
    // 负责刷新数据列表 收藏功能
    fun updateCollect(postsId: Int, isCollect: Boolean): Boolean {
        // Unlike likePost, a match here triggers a full refresh rather than a single-row update.
        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    // 精确定位到 当前这条数据（收藏功能）
                    item.bean.isCollect = isCollect
                    notifyDataChanged()
                    return true
                }
            }
        }
        return false
    }

    // 添加动态关注功能
    fun updateFollow(circleId: Int, isFollow: Boolean) {
        // Every post in the given circle is updated, not just the first one, and a refresh happens
        // only when at least one flag actually changed. For example, two posts with ringId 7 both
        // flip, while a call that matches their current state does nothing.
        var needNotify = false
        val size = data.size
        for (index in 0 until size) {

            val item = data[index]

            if (item is PostItem) {
                if (item.bean.ringId == circleId && item.bean.isFollow != isFollow) {
                    item.bean.isFollow = isFollow
                    needNotify = true
                }
            }
        }

        if (needNotify) {
            notifyDataChanged()
        }
    }

    fun updateLikes(postsId: Int, likes: List<LikeBean>) {
        // 实现点赞功能
        val size = data.size
        for (index in 0 until size) {
            val item = data[index]
            if (item is PostItem) {
                if (item.bean.id == postsId) {
                    item.bean.updateLikes(likes)
                    break
                }
            }
        }

        notifyDataChanged()
    }

    /**
     * Used for the empty-state layout; the hint text and icon come from the listener.
     */
    inner class EmptyViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView) {
        private val tvEmptyHint = itemView.findViewById<TextView>(R.id.tv_empty_hint)
        private val ivEmptyIcon = itemView.findViewById<ImageView>(R.id.iv_empty_icon)

        override fun bind(context: Context, position: Int) {
            super.bind(context, position)

            val item = data[position]

            if (item is com.renvatec.sdk.circle.fragment.dynamicfragment.listview.MyRecyclerView.BaseAdapter.EmptyItem) {
                // An empty string from the listener falls back to the built-in hint; an icon id of
                // 0 leaves the layout's own image in place.
                tvEmptyHint.text = if (onListener.getEmptyText().length > 0) onListener.getEmptyText() else "没有动态"
                if (onListener.getEmptyIconRes() != 0) {
                    ivEmptyIcon.setImageResource(onListener.getEmptyIconRes())
                }
            }
        }
    }

    /**
     * The click body is empty, so this span only restyles the link text with a fixed colour and no
     * underline.
     */
    private class LinkSpan : ClickableSpan() {

        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)

            ds.color = Color.parseColor("#40375e")
            ds.isUnderlineText = false
        }
    }

    // 文字点击交给整条动态处理
    private class TextClickListener(private val itemView: View) : View.OnClickListener {

        override fun onClick(v: View) {
            itemView.performClick()
        }
    }

    // 图片区域的触摸同步给整条动态
    private class TouchListener(private val itemView: View) : View.OnTouchListener {

        /**
         * Sends each event to itemView as well, then returns false so the grid still handles the
         * touch itself.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            itemView.onTouchEvent(event)
            return false
        }
    }

    /**
     * Binds one post row. Its handlers read data[adapterPosition] when they fire, so they act on
     * whatever post the holder currently shows.
     */
    inner class PostViewHolder constructor(itemView: View) : MyRecyclerView.ViewHolder(itemView) {
        private val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
        private val tvNickname = itemView.findViewById<TextView>(R.id.tv_nickname)
        private val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        private val fromLabel = itemView.findViewById<View>(R.id.tv_fromLabel)
        private val btnFrom = itemView.findViewById<TextView>(R.id.btn_from)
        private val tvLike = itemView.findViewById<TextView>(R.id.tv_like)
        private val ivLike = itemView.findViewById<ImageView>(R.id.iv_like)
        private val btnLike = itemView.findViewById<View>(R.id.btn_like)
        private val btnComment = itemView.findViewById<View>(R.id.btn_comment)
        private val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        private val btnMore = itemView.findViewById<View>(R.id.btn_more)
        private val tvComment = itemView.findViewById<TextView>(R.id.tv_comment)
        private val pictureGridView = itemView.findViewById<PictureGridView>(R.id.picture_grid_view)
        private val audioPlayLargeView = itemView.findViewById<AudioPlayLargeView>(R.id.audio_play_large_view)
        private val onTouchListener: View.OnTouchListener = TouchListener(itemView)
        private val ivPreview = itemView.findViewById<ImageView>(R.id.iv_preview)
        private val btnVideo = itemView.findViewById<View>(R.id.btn_video)

        init {

            // A negative adapterPosition means the holder has no current row, so these handlers
            // return without reading data.
            itemView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    val position = adapterPosition
                    if (position < 0) {
                        return
                    }

                    val item = data[position] as PostItem

                    onListener.onPostClick(item.bean)
                }
            })

            // Returns true even when there is no position, so the long press is always consumed
            // here.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    val position = adapterPosition
                    if (position < 0) {
                        return true
                    }

                    val item = data[position] as PostItem
                    onListener.onPostLongClick(item.bean)
                    return true
                }
            })

            // This flag is read once, when the holder is built, so changing it later has no effect
            // on holders that already exist.
            if (onListener.isFromVisible()) {

                btnFrom.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        val position = adapterPosition
                        if (position < 0) {
                            return
                        }

                        val item = data[position] as PostItem

                        onListener.onFromClick(item.bean.ringId, item.bean.ringName, item.bean.templetType)
                    }
                })

            }

            // Opens the author's personal page directly with stuId instead of going through the
            // listener.
            ivHead.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val position = adapterPosition
                    if (position < 0) {
                        return
                    }

                    val item = data[position] as PostItem

                    PersonalCircleActivity.launch(itemView.context, item.bean.stuId)
                }
            })

            // With actions hidden, these buttons get no handlers at all, not just disabled ones.
            if (onListener.isActionsVisible()) {

                btnLike.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        val position = adapterPosition
                        if (position < 0) {
                            return
                        }

                        val item = data[position] as PostItem

                        onListener.onLikeClick(item.bean)
                    }
                })
            }

            if (onListener.isActionsVisible()) {

                btnComment.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        val position = adapterPosition
                        if (position < 0) {
                            return
                        }
                        val item = data[position] as PostItem

                        onListener.onCommentClick(item.bean)
                    }
                })
            }

            if (onListener.isActionsVisible()) {

                // btnMore is passed so the listener has the button view along with the post.
                btnMore.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        val position = adapterPosition
                        if (position < 0) {
                            return
                        }
                        val item = data[position] as PostItem

                        onListener.onMoreClick(item.bean, btnMore)
                    }
                })
            }

            // Applied once per holder, so the clipping stays for the holder's whole life.
            if (!onListener.isTextExpanded()) {
                tvText.maxLines = textMaxLines
                tvText.ellipsize = TextUtils.TruncateAt.END
            }

            tvText.setOnClickListener(TextClickListener(itemView))
            // Returning true consumes the long press on the text, so it never reaches itemView's
            // long-click handler or onPostLongClick.
            tvText.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    tvText.parent.requestDisallowInterceptTouchEvent(false)
                    val position = adapterPosition
                    if (position < 0) {
                        return true
                    }

                    val item = data[position] as PostItem
                    item.bean.content
                    return true
                }
            })

            // Shares grid touches with the row through TouchListener, while picture taps go
            // straight to the listener with their paths and index.
            pictureGridView.setOnTouchListener(onTouchListener)
            pictureGridView.setOnListener(object : PictureGridView.PictureClickListener {
                override fun onPictureClick(paths: ArrayList<String>, position: Int, view: View) {
                    onListener.onPictureClick(paths, position, view)
                }

            })

            // ivPreview is passed to the listener along with the post.
            btnVideo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val position = adapterPosition
                    if (position < 0) {
                        return
                    }

                    val item = data[position] as PostItem
                    onListener.onPreviewClick(item.bean, ivPreview)
                }
            })
        }

        /**
         * Works only on Spannable text and returns early when there are no URLSpans. Each URLSpan
         * whose URL starts with "http" gets a LinkSpan over the same range in a
         * SpannableStringBuilder copy. For example, a span covering characters 10 to 30 gets a
         * LinkSpan covering 10 to 30, while a span with another scheme is left unstyled. The copy
         * then replaces the TextView's text.
         */
        private fun filterLinks(tv: TextView) {
            tv.movementMethod = LinkMovementMethod.getInstance()
            val text = tv.text
            if (text is Spannable) {
                val end = text.length
                val spannable = tv.text as Spannable
                val spans = spannable.getSpans(0, end, URLSpan::class.java)
                if (spans.isEmpty()) {
                    return
                }
                val ssb = SpannableStringBuilder(text)
                for (span in spans) {
                    val url = span.url
                    if (url.startsWith("http")) {
                        ssb.setSpan(
                            LinkSpan(),
                            spannable.getSpanStart(span),
                            spannable.getSpanEnd(span),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                tv.text = ssb
            }
        }

        /**
         * A likeStatus of 1 selects the liked drawable, and any other value selects the unliked
         * one.
         */
        private fun bindLikes(postsBean: CirclePost) {
            tvLike.text = postsBean.likeNum.toString()
            ivLike.setImageResource(
                if (postsBean.likeStatus == 1)
                    R.drawable.circle_post_list_item_gif_like_1
                else
                    R.drawable.circle_posts_list_item_like_0
            )

        }

        /**
         * The listener flags are read again on every bind, so views follow their current values.
         */
        override fun bind(context: Context, position: Int) {
            super.bind(context, position)

            val item = data[position] as PostItem
            val postsBean = item.bean

            ivHead.loadUrlPlaceholder(
                AppConfig.resolveUrl(postsBean.stuIcon),
                R.drawable.user_head_default
            )

            tvNickname.text = postsBean.stuName
            tvTime.text = postsBean.createTime

            // INVISIBLE rather than GONE keeps the space for the label and button, so the row
            // layout does not shift.
            if (onListener.isFromShown()) {
                btnFrom.text = postsBean.ringName
                btnFrom.visibility = View.VISIBLE
                fromLabel.visibility = View.VISIBLE
            } else {
                btnFrom.text = ""
                btnFrom.visibility = View.INVISIBLE
                fromLabel.visibility = View.INVISIBLE
            }

            tvComment.text = postsBean.commentNum.toString()
            bindLikes(postsBean)
            if (onListener.isActionsVisible()) {
                btnMore.visibility = View.VISIBLE
            } else {
                btnMore.visibility = View.INVISIBLE
            }

            // Whitespace-only content counts as empty and hides the text view.
            val content = postsBean.content.trim()

            if (content.isEmpty()) {
                tvText.visibility = View.GONE
            } else {

                if (onListener.isTextExpanded()) {
                    tvText.text = postsBean.content.trim()
                } else {
                    tvText.text = postsBean.content.trim()
                }

                tvText.visibility = View.VISIBLE
            }

            // With no pictures the grid is hidden without updateData, so it keeps the previous
            // post's pictures until it is shown again.
            if (postsBean.pictureList.isEmpty()) {
                pictureGridView.visibility = View.GONE
            } else {
                pictureGridView.updateData(postsBean.pictureList)
                pictureGridView.visibility = View.VISIBLE
            }

            // Both null and empty voice values hide the player.
            if (postsBean.voice.isNullOrEmpty()) {
                audioPlayLargeView.visibility = View.GONE
            } else {
                audioPlayLargeView.visibility = View.VISIBLE
                // voiceSize is multiplied by 1000 before it is passed on, so 12 becomes 12000.
                audioPlayLargeView.update(postsBean.voice, postsBean.voiceSize * 1000)
            }

            // The preview image is loaded from frame, and the play button is shown only when video
            // is non-empty.
            if (postsBean.video.isEmpty()) {
                btnVideo.visibility = View.GONE
            } else {
                ivPreview.loadUrl(postsBean.frame)
                btnVideo.visibility = View.VISIBLE
            }
        }
    }
}
