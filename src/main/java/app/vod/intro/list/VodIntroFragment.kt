/*
 * Shows a list of video sections, either as a horizontal strip or as a two-column vertical grid,
 * and highlights the section that matches the current playback. The host activity fills it through
 * showVideoList and updates the highlight through findCurrentVideo. Item clicks and the download
 * button call back into the activity only when it is a VodActivity. The cell binder, the item
 * decoration and toggleLayoutManager all check which layout manager recyclerView holds, so one
 * swap changes cell widths and spacing together. currentIndex and isPlay are read while cells
 * bind, so changing them only shows after a notifyDataSetChanged.
 */
package app.vod.intro.list

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import app.util.dimen.dp2px as dpToPx
import app.minonix.api.model.HistoryLive
import app.image.loadUrlPlaceholder
import app.player.PlayState
import app.player.VideoInfo
import app.ui.base.BaseFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.live.vod.VodActivity
import kotlinx.android.synthetic.main.learn_live_vod_activity_intro_fragment.*

class VodIntroFragment : BaseFragment() {

    private var mealName = ""
    private var mealId = 0
    private var currentIndex = 0
    private var isPlay = false
    private val displayWidth by lazy { requireContext().resources.displayMetrics.widthPixels }

    // Removes three 16dp gaps and 14% of the screen from the width, then halves it. For example,
    // with 1080 px and dpToPx(16) returning 48, (1080 − 144 − 151.2) / 2 gives about 392 px per
    // cell.
    private val itemWidth by lazy {
        (displayWidth - 3 * requireContext().dpToPx(16) - 0.14f * displayWidth) / 2
    }

    private val adapter = SimpleAdapter<HistoryLive>()
            .addHolderItemType(HistoryLive::class.java, R.layout.learn_live_vod_activity_intro_fragment_video_list_item)
            { data, holder -> val cell = this; val position = holder.layoutPosition
                // In the strip each cell gets the fixed itemWidth; in the grid it fills its
                // column.
                if (recyclerView.layoutManager == linearLayoutManager) {
                    cell.layoutParams = RecyclerView.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                val ivImage = cell.findViewById<RoundedImageView>(R.id.iv_image)!!
                ivImage.loadUrlPlaceholder(data.cover, R.drawable.default_image)
                // The section label counts from 1, using the layout position captured at bind
                // time.
                cell.findViewById<TextView>(R.id.tv_section).text = "第${position + 1}节"
                cell.findViewById<TextView>(R.id.tv_name).text = data.name
                cell.findViewById<TextView>(R.id.tv_section).setTextColor(if (currentIndex == position) 0xffff5c62.toInt() else 0xff333333.toInt())
                cell.findViewById<TextView>(R.id.tv_name).setTextColor(if (currentIndex == position) 0xffff5c62.toInt() else 0xff999999.toInt())
                cell.findViewById<TextView>(R.id.tv_time).text = data.time
                // The playing marker needs both the current position and the playing state.
                cell.findViewById<TextView>(R.id.tv_playing).visibility = if (currentIndex == position && isPlay) View.VISIBLE else View.GONE

                cell.setOnClickListener {
                    // No notify is made here, so the highlight repaints only on the next
                    // notifyDataSetChanged.
                    currentIndex = position
                    openVideo(data)
                }
            }

    // Both managers are kept as fields because the layout checks compare them by identity.
    private val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val leftRight = requireContext().dpToPx(16)
            private val count = 2

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (recyclerView.layoutManager == linearLayoutManager) {
                    // In the strip only the first item gets a 16dp left margin, and every item
                    // gets 12dp on its right.
                    outRect.left = if (parent.getChildAdapterPosition(view) > 0) 0 else requireContext().dpToPx(16)
                    outRect.right = requireContext().dpToPx(12)
                    return
                }
                // In the grid with L = leftRight, column 0 gets left L and right L/2, and column 1
                // gets left L/2 and right L. That gives outer edges of L and an inner gap of L.
                // Only rows after the first get a top gap.
                val index = parent.getChildAdapterPosition(view) % count
                outRect.left = leftRight - index * leftRight / count
                outRect.right = (index + 1) * leftRight / count
                outRect.top = if (parent.getChildAdapterPosition(view) < count) 0 else leftRight
                outRect.bottom = 0
            }
        }
    }

    // A null item or a host that is not a VodActivity is ignored.
    private fun openVideo(data: HistoryLive?) {
        if (data != null) {
            val activity = activity
            if (activity is VodActivity) {
                activity.playVideo(data)
            }
        }
    }

    private fun openDownload() {
        val activity = activity
        if (activity is VodActivity) {
            activity.showDownload()
        }
    }

    /**
     * 切换列表布局
     * return 0 或 90 ， 即箭头的旋转角度
     */
    private fun toggleLayoutManager(listView: RecyclerView): Int {
        listView.layoutManager = if (listView.layoutManager == linearLayoutManager) {
            gridLayoutManager
        } else {
            linearLayoutManager
        }
        adapter.notifyDataSetChanged()
        // The arrow rotation is 90 in grid mode and 0 in strip mode.
        return if (listView.layoutManager == gridLayoutManager) 90 else 0
    }

    /**
     * 根据播放信息定位当前章节
     */
    fun findCurrentVideo(videoInfo: VideoInfo, state: PlayState): HistoryLive? {
        isPlay = state == PlayState.play
        // The mealId check uses the stored meal for every row. If nothing matches, indexOfFirst
        // gives −1, so no cell is highlighted and null is returned.
        currentIndex = adapter.currentList
            .indexOfFirst { it.id == videoInfo.id && it.videoId == videoInfo.videoId && mealId == videoInfo.mealId }
        adapter.notifyDataSetChanged()
        return adapter.currentList.getOrNull(currentIndex)
    }

    fun showVideoList(videoList: List<HistoryLive>, mealName: String, title: String, mealId: Int) {
        this.mealName = mealName
        this.mealId = mealId
        // This writes to views directly, so the fragment's view must already exist.
        tv_title.text = title
        tv_update.text = "共${videoList.size}节"
        adapter.submitList(videoList)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_live_vod_activity_intro_fragment, container, false)
    }

    override fun lazyLoadData() {
    }

    override fun initView() {
        btn_download.setOnClickListener {
            openDownload()
        }
        btn_videoAll.setOnClickListener {
            val rotation = toggleLayoutManager(recyclerView)
            iv_videoArrow.animate().rotation(rotation.toFloat()).start()
        }
        recyclerView.addItemDecoration(itemDecoration)
        // The list starts as the horizontal strip, which matches the arrow's rotation of 0.
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }
}
