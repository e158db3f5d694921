/*
 * Builds the flat row list for a post's detail screen: a header showing the post, then either an
 * empty-state row or a divider followed by each comment, with a top row, one row per reply and a
 * bottom row around the replies of any comment that has them. Each row is a BaseItem subclass;
 * getItemViewType maps the item's class to a layout resource id, onCreateViewHolder inflates that
 * id and pairs it with a matching holder, and each holder's bind reads its item back from items by
 * position. Most taps are forwarded to the OnCommentListener given to the constructor. Avatar taps
 * open the user's personal page directly, and long presses copy text. The header item is one
 * instance kept across rebuilds, and its postsBean setter triggers a full refresh.
 */
package app.circle.comment.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.PersonalCircleActivity
import com.minonix.app.ui.circle.fragment.common.view.clipboard.ClipboardHelper
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView
import app.circle.model.CirclePost
import app.circle.model.CommentBean
import app.image.loadUrlPlaceholder

/**
 * 帖子详情页的列表：顶部帖子详情，下面是评论和子评论
 */
class PostsCommentAdapter(
        private val onListener: OnCommentListener
) : RecyclerView.Adapter<PostsCommentAdapter.BaseHolder>() {

    /**
     * Implemented by the hosting screen; the adapter calls it from holder click handlers and from
     * the header's embedded post list.
     */
    interface OnCommentListener{

        /**
         * 帖子详情列表回调的帖子
         */
        fun onPostsClick(postsBean: CirclePost)

        /**
         * 当评论被点击
         */
        fun onCommentReply(isOneself:Int,id:Int,userId:Int,nickName:String)

        /**
         * 当点击点赞
         *
         * @param postsBean 点赞的帖子
         */
        fun onLikeClick(postsBean: CirclePost)

        /**
         * 当子评论的评论列表被点击
         */
        fun onReplyItemClick(id: Int,userId: Int,nickName: String,commentId: Int)
    }

    /**
     * Layout ids double as view types, so a row's type number is its layout resource and
     * onCreateViewHolder can inflate the viewType directly.
     */
    private val postsDetailsTopLayoutId = R.layout.circle_posts_comment_list_item_posts_details_top
    private val commentLayoutId = R.layout.circle_posts_comment_list_item_comment
    private val emptyLayoutId = R.layout.circle_posts_comment_list_item_comment_empty
    private val replyLayoutId = R.layout.circle_posts_comment_list_item_reply
    private val replyTopLayoutId = R.layout.circle_posts_comment_list_item_reply_top
    private val replyBottomLayoutId = R.layout.circle_posts_comment_list_item_reply_bottom
    private val commentLineLayoutId = R.layout.circle_posts_comment_list_item_comment_line

    /**
     * Ordered rows backing the adapter; an index here equals the adapter position, so every holder
     * looks its item up by position and casts it to the subclass its view type implies.
     */
    private val items = ArrayList<BaseItem>()
    /**
     * One header instance is reused, so the post set through setPostsBean survives replaceItems.
     */
    private val postsDetailsTopItem = PostsDetailsTopItem()

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        // viewType is always one of the layout ids returned by getItemViewType.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return when (viewType) {
            commentLayoutId -> CommentHolder(itemView)
            replyLayoutId -> ReplyHolder(itemView)
            postsDetailsTopLayoutId -> PostsDetailsTopHolder(itemView)
            emptyLayoutId -> EmptyHolder(itemView)
            replyTopLayoutId -> ReplyTopHolder(itemView)
            replyBottomLayoutId -> ReplyBottomHolder(itemView)
            commentLineLayoutId -> CommentLineHolder(itemView)
            else -> BaseHolder(itemView)
        }
    }

    /**
     * 替换所有的评论数据
     */
    fun replaceItems(list: ArrayList<CommentBean>) {
        // Clearing also drops the header; it is put back at index 0 after the rows are built.
        items.clear()

        if (list.isEmpty()) {
            // An empty comment list yields exactly two rows: [header, empty].
            items.add(EmptyItem())
        } else {
            // Example: two comments, the first with 2 replies, give [header, line, comment1,
            // replyTop, reply, reply, replyBottom, comment2], 8 rows in all.
            items.add(CommentLineItem())

            for (bean in list) {
                items.add(CommentItem(bean))
                // Comments without replies get no top or bottom frame rows.
                if (bean.replies.size > 0) {
                    items.add(ReplyTopItem())

                    for (reply in bean.replies) {
                        items.add(ReplyItem(reply))
                    }

                    items.add(ReplyBottomItem())
                }
            }
        }

        // After clear the remove finds nothing; re-inserting at 0 keeps the header as the first
        // row.
        items.remove(postsDetailsTopItem)
        items.add(0, postsDetailsTopItem)

        // A full refresh is used because the row structure can change in any way.
        notifyDataSetChanged()
    }

    /**
     * 设置帖子
     */
    fun setPostsBean(postsBean: CirclePost) {
        // Removing first keeps exactly one header at index 0 however often this runs; called
        // before replaceItems, the list holds only the header.
        items.remove(postsDetailsTopItem)
        items.add(0, postsDetailsTopItem)
        // The list is not notified here; a refresh comes only from the postsBean setter, and only
        // when the new bean differs from the old one.
        postsDetailsTopItem.postsBean = postsBean
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Unknown BaseItem subclasses fall back to the comment layout.
        return when (items[position]) {
            is CommentItem -> commentLayoutId
            is ReplyItem -> replyLayoutId
            is PostsDetailsTopItem -> postsDetailsTopLayoutId
            is EmptyItem -> emptyLayoutId
            is ReplyTopItem -> replyTopLayoutId
            is ReplyBottomItem -> replyBottomLayoutId
            is CommentLineItem -> commentLineLayoutId
            else -> commentLayoutId
        }
    }

    /**
     * Marker base type; only the subclass matters for choosing a view type.
     */
    open class BaseItem

    /**
     * 顶部帖子样式
     */
    inner class PostsDetailsTopItem : BaseItem() {
        /**
         * The setter compares with !=, which uses equals, so setting an equal post causes no
         * refresh; being an inner class lets it call the adapter's notifyDataSetChanged.
         */
        var postsBean: CirclePost? = null
            set(value) {
                if (field != value) {
                    field = value

                    notifyDataSetChanged()
                }
            }
    }

    /**
     * 评论列表与帖子详情之间的分隔
     */
    class CommentLineItem : BaseItem()

    /**
     * 评论
     */
    class CommentItem(val bean: CommentBean) : BaseItem()

    /**
     * 子评论区域顶部
     */
    class ReplyTopItem : BaseItem()

    /**
     * 子评论
     */
    class ReplyItem(val bean: CommentBean) : BaseItem()

    /**
     * 子评论区域底部
     */
    class ReplyBottomItem : BaseItem()

    /**
     * 当没有评论的时候
     */
    class EmptyItem : BaseItem()

    /**
     * 基本 Holder
     */
    open inner class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Default no-op, used by rows whose layout is static, such as the reply frame and divider.
         */
        open fun bind(position: Int) {

        }
    }

    /**
     * 评论 Holder
     */
    inner class CommentHolder(itemView: View) : BaseHolder(itemView) {
        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        private val contentView = itemView.findViewById<TextView>(R.id.tv_content)
        private val timeView = itemView.findViewById<TextView>(R.id.tv_time)

        /**
         * Listeners are set once per holder and read the current item through adapterPosition when
         * the click happens, because the holder is rebound to different rows.
         */
        init {
            // 用户头像
            avatarView.setOnClickListener {
                val item = items[adapterPosition] as CommentItem
                PersonalCircleActivity.start(itemView.context,item.bean.userId)
            }
            // 评论
            itemView.setOnClickListener {
                val item = items[adapterPosition] as CommentItem
                // Arguments follow the order onCommentReply declares: isOneself, id, userId,
                // nickName.
                onListener.onCommentReply(item.bean.isOneself,item.bean.id,item.bean.userId,item.bean.nickName)
            }
            // 内容被点击
            contentView.setOnClickListener(CommentContentClickListener(itemView))
            // 长按复制文本
            contentView.setOnLongClickListener {
                val item = items[adapterPosition] as CommentItem

                val str = item.bean.content

                ClipboardHelper(itemView.context).copy(str)

                // Returning true marks the long press as handled.
                true
            }
        }

        override fun bind(position: Int) {
            super.bind(position)

            val item = items[position] as CommentItem

            // The avatar URL goes through AppConfig.resolveUrl, and the default head drawable is
            // used as the placeholder.
            avatarView.loadUrlPlaceholder(AppConfig.resolveUrl(item.bean.avatar), R.drawable.user_head_default)
            nameView.text = item.bean.nickName
            contentView.text = item.bean.content
            timeView.text = item.bean.time
        }
    }

    /**
     * 子评论 Holder
     */
    inner class ReplyHolder(itemView: View) : BaseHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.tv_reply)

        init {
            // 评论
            itemView.setOnClickListener {
                // Forwards the reply's own fields, including its commentId, to the listener.
                val item = items[adapterPosition] as ReplyItem
                onListener.onReplyItemClick(item.bean.id, item.bean.userId, item.bean.nickName, item.bean.commentId)
            }
            // 回复文本被点击
            textView.setOnClickListener(ReplyClickListener(itemView))
            // 长按复制文本
            textView.setOnLongClickListener {
                val item = items[adapterPosition] as ReplyItem

                val str = item.bean.content

                ClipboardHelper(itemView.context).copy(str)

                true
            }
        }

        /**
         * 将两段昵称区间设为高亮色
         */
        private fun highlightSpans(
                sequence: CharSequence,
                highlightFirstStartIndex: Int,
                highlightFirstEndIndex: Int,
                highlightSecondStartIndex: Int,
                highlightSecondEndIndex: Int
        ): CharSequence {
            // An empty sequence is returned as is, with no spans.
            return if (sequence.isEmpty()) {
                sequence
            } else {
                // The ARGB literal is a Long; toInt keeps its low 32 bits as a color int.
                val blue = 0xFF02386B.toInt()

                SpannableString(sequence).apply {
                    try {
                        // An empty second range (0..0, on a reply to oneself) makes this second
                        // setSpan throw, which is caught below. The first highlight is already
                        // applied by then.
                        setSpan(ForegroundColorSpan(blue), highlightFirstStartIndex, highlightFirstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(blue), highlightSecondStartIndex, highlightSecondEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun bind(position: Int) {
            super.bind(position)

            val item = items[position] as ReplyItem

            // Example: author "Tom" replying to "Ann" with "hi" gives "Tom 回复 Ann：hi", with ranges
            // 0..3 and 7..10, since " 回复 " adds 4 chars after index 3.
            val highlightFirstStartIndex = 0
            val authorName = item.bean.nickName
            val highlightFirstEndIndex = highlightFirstStartIndex + authorName.length

            val replyName = item.bean.replyNickName

            // These stay 0..0 when the second name is not shown.
            var highlightSecondStartIndex = 0
            var highlightSecondEndIndex = 0
            var str = "" + authorName

            // The " 回复 " part and the target name appear only when the reply targets a different
            // user; replying to oneself gives just "Tom：hi".
            if (item.bean.userId != item.bean.replyUserId) {
                str += " 回复 "
                highlightSecondStartIndex = str.length
                str += replyName
                highlightSecondEndIndex = str.length
            }

            // A full-width colon separates the names from the reply text.
            str += "：" + item.bean.content

            textView.text = highlightSpans(str,
                    highlightFirstStartIndex, highlightFirstEndIndex,
                    highlightSecondStartIndex, highlightSecondEndIndex
            )
        }
    }

    /**
     * 帖子详情样式
     */
    inner class PostsDetailsTopHolder(itemView: View) : BaseHolder(itemView) {
        /**
         * The embedded post view renders the header row's post.
         */
        private val postsListView = itemView.findViewById<PostsListView>(R.id.posts_list)

        init {
            // Configures the embedded view for detail display: details mode, content that does not
            // collapse, all images and liking users shown.
            postsListView.config.setDetailsMode(true)
            postsListView.config.setContentCollapsible(false)
            postsListView.config.setShowAllImages(true)
            postsListView.config.setShowLikeUsers(true)
            // With nested scrolling off, the outer RecyclerView handles scrolling.
            postsListView.isNestedScrollingEnabled = false

            postsListView.setOnListener(object : PostsListView.PostsListListener {
                override fun onPostsClick(postsBean: CirclePost) {
                    // 帖子交给外部监听处理
                    onListener.onPostsClick(postsBean)
                }

                // Scroll-direction and swipe-refresh requests from the embedded view are ignored
                // here.
                override fun onScrollChanged(isUpward: Boolean) {

                }

                override fun setSwipeRefresh(enabled: Boolean) {

                }
            })
        }

        override fun bind(position: Int) {
            val item = items[position] as PostsDetailsTopItem

            // With no post set yet, the view keeps whatever it showed before.
            item.postsBean?.let {
                postsListView.setPostsBean(it)
            }

            // The like callback is set again on each bind and forwards the liked post to
            // onLikeClick.
            postsListView.setDianzhan {
                onListener.onLikeClick(it)
            }
        }
    }

    /**
     * These frame rows around a comment's replies show only their layout and use the inherited
     * no-op bind.
     */
    inner class ReplyTopHolder(itemView: View) : BaseHolder(itemView)
    inner class ReplyBottomHolder(itemView: View) : BaseHolder(itemView)

    /**
     * Divider row between the post and the comments; it shows only its layout.
     */
    inner class CommentLineHolder(itemView: View) : BaseHolder(itemView)

    inner class EmptyHolder(itemView: View) : BaseHolder(itemView) {
        /**
         * The empty body skips super, which has the same effect, since BaseHolder.bind does
         * nothing.
         */
        override fun bind(position: Int) {

        }
    }
}
