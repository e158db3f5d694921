/*
 * A fragment that lists the playable videos of one course group and lets the user pick one to play
 * in the hosting VideoActivity. It also switches the list between a horizontal strip and a
 * two-column grid, and offers comment, download and exercise buttons. initView wires the buttons
 * and gives the RecyclerView the horizontal manager and the spacing decoration. lazyLoadData then
 * fetches the group and submits its rows. The item binder reads the shared fields currentIndex and
 * isPlay. findVideoItem updates those fields from playback events and rebinds every row, so the
 * highlight follows the player.
 */
package app.learn.directory

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bus.AppContext
import app.minonix.api.CourseApi
import com.example.app.core.api.course.model.GroupItem
import com.example.app.core.api.data
import app.tree2.ItemAdapter
import com.example.app.core.common.util.DimenUtil
import com.example.app.core.image.loadUrlViewWithPlaceholder
import app.player.PlayState
import app.player.VideoInfo
import app.ui.base.BaseFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.VideoActivity
import com.minonix.app.elnolix.ui.meal.comment.MealCommentActivity
import com.minonix.app.elnolix.view.NetworkStateView
import kotlinx.coroutines.Job

class IntroFragment : BaseFragment() {


    // ----------------- 显示尺寸和条目宽度 -----------------

    private val displayWidth by lazy {
        requireContext().resources.displayMetrics.widthPixels
    }

    /**
     * Two strip items plus three margins fill 86% of the display width. For example, with a 1080px
     * display and DimenUtil.dp(…, 16) returning 48: canSpace = 1080 - 144 = 936, minus 151.2 gives
     * 784.8, halved gives 392.4, which toInt truncates to 392.
     */
    private val itemWidth by lazy {
        val margin = 16
        val canSpace = displayWidth - DimenUtil.dp(requireContext(), margin).times(3)
        (canSpace - (displayWidth * 0.14f).toFloat()) / 2
    }


    // ----------------- 适配器 -----------------

    private val adapter =
        ItemAdapter<GroupItem>().bindItem(R.layout.learn_video_activity_intro_fragment_video_list_item) { t, i ->

            val rvVideoList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // 动态更新宽度或布局参数
            val lp = rvVideoList.layoutManager
            // The width is chosen when the row is bound, from whichever manager is active. This is
            // why switchLayoutManager must rebind all rows after swapping managers.
            if (lp == linearLayoutManager) {
                this.layoutParams = RecyclerView.LayoutParams(
                    itemWidth.toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                this.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }


            val ivImage = this.findViewById<RoundedImageView>(R.id.iv_image)
            ivImage.loadUrlViewWithPlaceholder(this, t.imageUrl, ColorDrawable(0xFFAAAAAA.toInt()))
            this.findViewById<TextView>(R.id.tv_section).text = "第${i + 1}节"
            this.findViewById<TextView>(R.id.tv_name).text = t.name
            this.findViewById<TextView>(R.id.tv_section).apply {
                // The current row draws its section and name in the highlight colour; every other
                // row gets the default grey tones.
                setTextColor(if (currentIndex == i) 0xFFFF5C62.toInt() else 0xFF333333.toInt())
            }
            this.findViewById<TextView>(R.id.tv_name).apply {
                setTextColor(if (currentIndex == i) 0xFFFF5C62.toInt() else 0xFF999999.toInt())
            }
            this.findViewById<TextView>(R.id.tv_time).text = t.time
            this.findViewById<TextView>(R.id.tv_playing).apply {
                // The "playing" label needs both conditions: the row is current and the last
                // reported state was play.
                visibility = if (currentIndex == i && isPlay) View.VISIBLE else View.GONE
            }
            // Only currentIndex changes here; no row is rebound. The highlight moves on the next
            // rebind, for example from findVideoItem or a layout switch.
            this.setOnClickListener {
                currentIndex = i
                playVideoItem(t)
            }

        }

    /**
     * If the arguments are missing, these fall back to 0 or an empty string rather than null.
     */
    private val mealId by lazy { arguments?.getInt(KEY_MEAL_ID, 0) ?: 0 }
    private val dueTime by lazy { arguments?.getString(KEY_DUE_TIME, "") ?: "" }
    private val initId by lazy { arguments?.getInt(KEY_INIT_ID, 0) ?: 0 }
    private var title: String = ""
    private var currentIndex: Int = 0
    private var isPlay = false
    private var exerciseId = 0

    /**
     * The request runs through NetworkStateView.launch, bound to this fragment. It flattens two
     * levels of children and takes the first entry whose own children contain initId. first throws
     * if no entry matches.
     */
    private fun fetchVideoList(): Job =
        requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this@IntroFragment) {
            val group =
                CourseApi.getBoutiqueList(mealId.toString(), dueTime)
                    .data()
                    .flatMap { it.groups }
                    .flatMap {
                        it.children
                    }
                    .first { it.children.any { it.id == initId } }

            title = group.name
            // Only type 2 entries with a non-empty video URL become rows. The first type 3 entry
            // supplies exerciseId, which stays 0 when there is none.
            val list = group.children.filter { groupItem ->
                groupItem.videoUrl.isNotEmpty() && groupItem.type == 2
            }
            exerciseId = group.children.find { it.type == 3 }?.id ?: 0
            requireView().findViewById<TextView>(R.id.tv_title).text = title

            requireView().findViewById<TextView>(R.id.tv_num).text =
                list.size.toString()

            // This is -1 when initId is not among the filtered rows, so no row is highlighted.
            currentIndex = list.indexOfFirst { it.id == initId }
            requireView().findViewById<TextView>(R.id.tv_update).text = "共${list.size}节"
            adapter.submitList(list)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .smoothScrollToPosition(currentIndex)
        }


    private fun playVideoItem(it: GroupItem?) {
        if (it != null) {
            (activity as? VideoActivity)?.playVideo(it)
        }
    }

    private fun requestDownload() {
         (activity as? VideoActivity)?.download()
    }

    // ----------------- 布局管理器和切换 -----------------
    private val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    /**
     * The manager toggles between the two stored instances, and the method returns the arrow
     * rotation: 90 for grid, 0 for strip. notifyDataSetChanged forces every row to rebind and take
     * the width for the new manager.
     */
    private fun switchLayoutManager(rvVideoList: RecyclerView): Int {
        // 切换布局器
        val lp = rvVideoList.layoutManager
        rvVideoList.layoutManager =
            if (lp == linearLayoutManager) gridLayoutManager else linearLayoutManager
        adapter.notifyDataSetChanged()
        val rotate = if (rvVideoList.layoutManager == gridLayoutManager) 90 else 0
        return rotate
    }

    // ----------------- ItemDecoration -----------------
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spanCount = 2
            private val spacing = DimenUtil.dp(requireContext(), 16)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val rvVideoList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                val lp = rvVideoList.layoutManager
                // The active manager is checked on every call, so the same decoration serves both
                // layouts after a switch. In the strip, only the item at position 0 or below gets
                // a 16dp left inset, and every item gets 12dp on the right.
                if (lp == linearLayoutManager) {
                    // 横向布局：左侧 padding，右侧间距
                    outRect.left =
                        if (parent.getChildAdapterPosition(view) <= 0) DimenUtil.dp(
                            requireContext(),
                            16
                        ) else 0
                    outRect.right = DimenUtil.dp(requireContext(), 12)
                } else {
                    // 网格布局：中间间隔
                    val position = parent.getChildAdapterPosition(view)
                    // Spacing is split so that outer edges and the middle gap are equal. With
                    // spacing 48: column 0 gets left 48 and right 24, column 1 gets left 24 and
                    // right 48, giving 48 at each edge and 48 between the columns. Rows after the
                    // first get 48 on top.
                    val column = position % spanCount
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount
                    outRect.top = if (position < spanCount) 0 else spacing
                    outRect.bottom = 0
                }
            }
        }
    }

    /**
     * The view is inflated without attaching it, because the fragment framework attaches it to the
     * container.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View = inflater.inflate(R.layout.learn_video_activity_intro_fragment, container, false)

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.btn_comment).setOnClickListener {
            MealCommentActivity.start(requireContext(), mealId)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_download).setOnClickListener {
            requestDownload()
        }
        requireView().findViewById<LinearLayout>(R.id.btn_exercise).setOnClickListener {
            // exerciseId is still 0 until fetchVideoList has finished.
            loadingProgress.runWithLoading(this) {
                AppContext.playExercise(requireActivity(), exerciseId, mealId)

            }

        }
        requireView().findViewById<LinearLayout>(R.id.btn_videoAll).setOnClickListener {
            val rvVideoList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            val degree = switchLayoutManager(rvVideoList)
            requireView().findViewById<ImageView>(R.id.iv_videoArrow).animate()
                .rotation(degree.toFloat())
                .start()
        }

        // The decoration is added once here. Adding it again would stack the offsets.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The list starts as the horizontal strip, which matches the arrow's initial 0 degree
            // rotation.
            layoutManager = linearLayoutManager
            adapter = this@IntroFragment.adapter
        }
    }

    override fun lazyLoadData() {
        // The fetch looks up views through requireView, so it needs the content view to exist.
        fetchVideoList()
    }





    /**
     * The host calls this on playback changes. A row matches only when both its id and its URL
     * equal the VideoInfo's. With no match the index becomes -1, getOrNull returns null and no row
     * is highlighted. Rebinding all rows moves the highlight and the playing label.
     */
    fun findVideoItem(videoInfo: VideoInfo, state: PlayState) : GroupItem? {
        isPlay = state == PlayState.play
        currentIndex = adapter.currentList.indexOfFirst { it.id == videoInfo.id && it.videoUrl == videoInfo.url }
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .smoothScrollToPosition(currentIndex)
        var item = adapter.currentList.getOrNull(currentIndex)
        return item
    }

    companion object {
        private const val KEY_MEAL_ID = "intent_mealId"
        private const val KEY_DUE_TIME = "intent_dueTime"
        private const val KEY_INIT_ID = "intent_initId"
        /**
         * These arguments are read lazily by mealId, dueTime and initId on first access.
         */
        fun newInstance(mealId: Int, dueTime: String, initId: Int): IntroFragment {
            val fragment = IntroFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_MEAL_ID, mealId)
                putString(KEY_DUE_TIME, dueTime)
                putInt(KEY_INIT_ID, initId)
            }
            return fragment
        }
    }
}
