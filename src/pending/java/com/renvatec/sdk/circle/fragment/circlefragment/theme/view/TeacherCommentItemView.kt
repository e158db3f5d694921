/*
 * A FrameLayout that inflates comment_view and shows a list of comments in its RecyclerView, using
 * a SimpleAdapter with the comment_item row layout. Each row shows the comment text and, depending
 * on the item type, an image, an audio player or a video preview, each with its own click
 * handling. The layout manager and item decoration come from the provider classes through lazy
 * delegates. The init block creates the adapter, inflates the layout and wires up the
 * RecyclerView. setDate later pushes new lists into the adapter, and a row click reports its item
 * through setTeacherComment.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvatec.sdk.circle.CircleConfig
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.theme.bean.CommentsListBean
import com.renvatec.sdk.circle.fragment.dynamicfragment.view.Scale169ImageView
import com.renvatec.sdk.common.image.ImageLoader
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.video.VideoPlayActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.talraro.renvatec.japan.ui.circle.image.browse.ImageBrowseActivity

import java.util.ArrayList

class TeacherCommentItemView constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * This is assigned at the start of init, before the layout is inflated, so it is ready when
     * the RecyclerView is given its adapter.
     */
    private lateinit var simpleAdapter: SimpleAdapter<CommentsListBean>
    /**
     * The provider is a () -> LinearLayoutManager, so lazy calls its invoke once, on first access,
     * which happens in init when the RecyclerView gets its layout manager.
     */
    private val linearLayoutManager by lazy(LinearLayoutManagerProvider(context))
    private val itemDecoration by lazy(ItemDecorationProvider(context))
    /**
     * Callers replace this to react to a row tap; until then the default does nothing.
     */
    var setTeacherComment: (CommentsListBean) -> Unit = DefaultCommentCallback
    private val date: ArrayList<CommentsListBean>
    /**
     * The argument replaces the contents of the internal list, and the same argument list is then
     * handed to the adapter as its data.
     */
    fun setDate(date: ArrayList<CommentsListBean>) {
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.data = date
    }

    init {
        // The bind block runs with the row view as receiver, so this refers to the row, not to
        // TeacherCommentItemView.
        simpleAdapter = SimpleAdapter<CommentsListBean>().setLayout(R.layout.comment_item) { item ->
            val itemView = this
            val image = itemView.findViewById<ImageView>(R.id.img_dian)
            image.visibility = View.VISIBLE
            // When content is null or empty, the text view is hidden instead of showing blank
            // text.
            if (!item.content.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_comment_userName).text =
                    item.content
                itemView.findViewById<TextView>(R.id.tv_comment_userName).visibility = View.VISIBLE
            } else {
                Log.d("dev","commentText"+item.content)
                itemView.findViewById<TextView>(R.id.tv_comment_userName).visibility = View.GONE
            }
            // All three media views are hidden first, so a recycled row never keeps the media of
            // its previous item. An item type other than "1", "2" or "3" shows no media at all.
            itemView.findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.GONE
            itemView.findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.GONE
            itemView.findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.GONE
            // 1 图片, 2 音频, 3 视频
            when (item.type) {
                "1" -> {
                    ImageLoader.load(
                        itemView.findViewById<Scale169ImageView>(
                            R.id.iv_comment_picture
                        ),
                        itemView.findViewById<Scale169ImageView>(
                            R.id.iv_comment_picture
                        ),
                        CircleConfig.getInstance().getFullUrl(item.url)
                    )
                    // The tap handler is set on every bind, so it always opens the URL of the item
                    // currently bound.
                    itemView.findViewById<Scale169ImageView>(
                        R.id.iv_comment_picture
                    ).setOnClickListener {
                        // The browser gets the same full URL used for loading.
                        ImageBrowseActivity.actionStart(context, CircleConfig.getInstance().getFullUrl(item.url))
                    }
                    itemView.findViewById<Scale169ImageView>(
                        R.id.iv_comment_picture
                    ).visibility = View.VISIBLE
                }
                "2" -> {
                    Log.d("dev","state"+CircleConfig.getInstance()+item.url)
                    // The duration is multiplied by 1000 before it is passed, so an item.duration
                    // of 5 arrives as 5000.
                    itemView.findViewById<AudioPlayView>(R.id.btn_comment_audio).update(
                        CircleConfig.getInstance()
                            .getFullUrl(item.url),
                        item.duration * 1000
                    )
                    itemView.findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility =
                        View.VISIBLE
                }
                "3" -> {
                    ImageLoader.load(
                        itemView.findViewById<RoundedImageView>(
                            R.id.iv_preview
                        ),
                        itemView.findViewById<RoundedImageView>(
                            R.id.iv_preview
                        ),
                        CircleConfig.getInstance().getFullUrl(item.coverUrl)
                    )
                    // When videoType is "1", videoUrl is played unchanged; otherwise the player
                    // gets the full URL built from item.url, not from coverUrl.
                    itemView.findViewById<RoundedImageView>(R.id.iv_preview)
                        .setOnClickListener {
                            if (item.videoType == "1") {
                                context?.let { it1 ->
                                    VideoPlayActivity.start(
                                        it1, item.videoUrl, "", true
                                    )
                                }
                            } else {
                                context?.let { it1 ->
                                    VideoPlayActivity.start(
                                        it1, CircleConfig.getInstance().getFullUrl(item.url), "", true
                                    )
                                }
                            }
                        }
                    itemView.findViewById<FrameLayout>(R.id.btn_comment_video).visibility =
                        View.VISIBLE
                }
            }
            // Tapping anywhere on the row passes its item to setTeacherComment.
            itemView.setOnClickListener {
                setTeacherComment(item)
            }
        }

        // The inflated layout must be attached to this view before the findViewById calls below
        // can find the RecyclerView.
        View.inflate(context, R.layout.comment_view, this)
        simpleAdapter.setAnimated(true)
        findViewById<RecyclerView>(R.id.comment_recyclerView).itemAnimator?.b(0L)
        findViewById<RecyclerView>(R.id.comment_recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.comment_recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.comment_recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.comment_recyclerView).adapter = simpleAdapter
        // The list is created last in init. It is still set before any setDate call, because that
        // can only happen after construction finishes.
        date = ArrayList<CommentsListBean>()
    }
}
