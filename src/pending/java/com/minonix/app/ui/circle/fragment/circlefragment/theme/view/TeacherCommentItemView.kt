/*
 * A FrameLayout that inflates comment_view and shows a vertical list of ClassChecker comments in
 * its RecyclerView. A SimpleAdapter binder draws each row as optional text plus at most one
 * picture, audio or video attachment, chosen by the item's type. Callers push data through
 * setDate, which copies the list and hands it to the adapter. Tapping a row invokes the
 * setTeacherComment callback, which callers replace. Media addresses pass through
 * AppConfig.instance.decrypt before loading or launching, except a video of videoType "1".
 */
package com.minonix.app.ui.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.browse.ImageBrowseActivity
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.Scale169ImageView
import com.minonix.app.video.VideoPlayerActivity
import app.common.AppConfig
import app.common.core.classwork.circle.comment.theme.item.model.ClassChecker
import app.common.core.util.image.loadUrl
import app.tree.SimpleAdapter
import app.common.core.util.screen.DensityUtils
import kotlinx.android.synthetic.main.comment_view.view.*

class TeacherCommentItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    // Holds a copy of the list last passed to setDate; it is cleared and refilled on each call.
    private val date: ArrayList<ClassChecker> = arrayListOf()
    private val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(context, RecyclerView.VERTICAL, false) }
    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            /**
             * 12dp converted to pixels once, when the decoration is first created.
             */
            private val spacing: Int = DensityUtils.DpConverter.dp2px(context, 12F)
            private val orientation = RecyclerView.VERTICAL

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // orientation is fixed to VERTICAL, so each row gets a 12dp gap below it and none
                // at the sides or top.
                when (orientation) {
                    RecyclerView.HORIZONTAL -> {
                        outRect.left = spacing
                        outRect.right = spacing
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                    RecyclerView.VERTICAL -> {
                        outRect.left = 0
                        outRect.right = 0
                        outRect.top = 0
                        outRect.bottom = spacing
                    }
                }

            }
        }

    }
    // Rows are recycled, so all three attachment views are hidden first and then only the one
    // matching the type is shown; without that reset a reused row would keep the previous item's
    // attachment.
    private var simpleAdapter: SimpleAdapter<ClassChecker> = SimpleAdapter<ClassChecker>().registerItem(R.layout.comment_item) { view, item ->
        view.findViewById<ImageView>(R.id.img_dian).visibility = View.VISIBLE
        // Null or empty text hides the name view instead of leaving a blank line.
        if (item.text.isNullOrEmpty()){
            view.findViewById<TextView>(R.id.tv_comment_userName).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.tv_comment_userName).text = item.text
            view.findViewById<TextView>(R.id.tv_comment_userName).visibility = View.VISIBLE
        }
        view.findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.GONE
        view.findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.GONE
        // Type "1" is a picture, "2" audio and "3" video; any other type leaves every attachment
        // hidden.
        when (item.type) {
            "1" -> {
                view.findViewById<Scale169ImageView>(R.id.iv_comment_picture).loadUrl(AppConfig.instance.decrypt(item.imageUrl))
                view.findViewById<Scale169ImageView>(R.id.iv_comment_picture).setOnClickListener {
                    ImageBrowseActivity.LAUNCHER.launch(context, AppConfig.instance.decrypt(item.imageUrl))
                }
                view.findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.VISIBLE
            }
            "2" -> {
                // The audio view receives duration times 1000, so a duration of 5 is passed as
                // 5000.
                view.findViewById<AudioPlayView>(R.id.btn_comment_audio)
                    .update(AppConfig.instance.decrypt(item.imageUrl), item.duration * 1000)
                view.findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.VISIBLE
            }
            "3" -> {
                view.findViewById<RoundedImageView>(R.id.iv_preview).loadUrl(AppConfig.instance.decrypt(item.videoCover))
                view.findViewById<RoundedImageView>(R.id.iv_preview).setOnClickListener {
                    when {
                        // With videoType "1" the videoUrl is launched as is; otherwise the
                        // decrypted imageUrl is used as the video source.
                        item.videoType == "1" -> {
                           context?.let {
                               VideoPlayerActivity.LAUNCHER.launch(it, item.videoUrl, "", true)
                           }

                        }
                        else -> {
                           context?.let {
                                VideoPlayerActivity.LAUNCHER.launch(
                                    it,
                                    AppConfig.instance.decrypt(item.imageUrl),
                                    "",
                                    true
                                )
                            }

                        }
                    }
                }
                view.findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.VISIBLE
            }
        }
        // The callback is read when the row is clicked, so replacing setTeacherComment after
        // binding still takes effect.
        view.setOnClickListener {
            setTeacherComment( item)
        }
    }
    // Defaults to a no-op, so row clicks do nothing until a caller assigns a handler.
    var setTeacherComment: ((item:ClassChecker) -> Unit) = {}

    init {
        // Must run before the lines below, because comment_recyclerView only exists once the
        // layout is inflated into this view.
        inflate(context, R.layout.comment_view, this)
        simpleAdapter.setHasSelection(true)
        // A zero change duration stops rebinding a row from playing a cross-fade animation.
        comment_recyclerView.itemAnimator?.changeDuration = 0
        comment_recyclerView.isNestedScrollingEnabled = false
        comment_recyclerView.layoutManager = linearLayoutManager
        comment_recyclerView.addItemDecoration(itemDecoration)
        comment_recyclerView.adapter = simpleAdapter

    }

    // The adapter gets the caller's list itself, not the internal copy.
    fun setDate(date: ArrayList<ClassChecker>) {
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.setItems(date)
    }
}
