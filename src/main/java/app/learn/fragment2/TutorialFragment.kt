/*
 * Shows a vertical list of Course2 tutorial records in a RecyclerView, using a SimpleAdapter with
 * two row types: one placeholder row when the data is empty, and one detail row per course
 * otherwise. Callers push records through setData, which wraps them as list items and submits
 * them. Binding then fills each row from its bean and its adapter position. The join and playback
 * buttons call openLive or lookVideo, which fetch session details from CourseApiService under
 * loadingProgress and pass them to LiveNavigator. lazyLoadData is empty, so rows appear only
 * through setData.
 */
package app.learn.fragment2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.api.data
import app.course.api.CourseApiService
import app.exam.model.Course2
import app.image.loadUrlPlaceholder
import app.permission.ui.LiveNavigator
import app.toast.showShortToast
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView

class TutorialFragment: BaseFragment() {
    /**
     * Open base type so the adapter can choose a row layout by the item's concrete subclass.
     */
    open class ListItem

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return inflater.inflate(R.layout.main_learn_fragment_tutorial_fragment, container, false)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoadData() {
    }

    class EmptyListItem : ListItem()

    class TutorialListItem(val bean: Course2) : ListItem()

    /**
     * Built with the fragment, before initView attaches it to the RecyclerView.
     */
    private val adapter = SimpleAdapter<ListItem>()
        .addItemType(EmptyListItem::class.java,
            R.layout.main_learn_fragment_tutorial_fragment_list_item_empty
        ) { _ -> }
        .addHolderItemType(TutorialListItem::class.java,
            R.layout.main_learn_fragment_tutorial_fragment_list_item) { item, holder ->
            val bean = item.bean
            // The connector lines hide at the list ends: with 3 items, row 0 hides v_line1, and
            // row 2 (seq 3 equals itemCount 3) hides v_line2.
            val position = holder.adapterPosition
            findViewById<View>(R.id.v_line1).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            val seq = position + 1
            // Reads itemCount from the adapter attached to the view, so this needs the fragment's
            // view to exist during binding.
            findViewById<View>(R.id.v_line2).visibility = if (seq == (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)) View.INVISIBLE else View.VISIBLE
            findViewById<TextView>(R.id.tv_seq).text = seq.toString()
            findViewById<TextView>(R.id.tv_className).text = bean.className
            val time = try {
                // Drops the last colon segment and turns dashes into dots, so "1-2 3:4:5" becomes
                // "1.2 3:4". A value with no colon is kept whole.
                bean.time.substringBeforeLast(":").replace("-", ".")
            } catch (e: Exception) {
                bean.time
            }
            findViewById<TextView>(R.id.tv_time).text = time
            findViewById<CircleImageView>(R.id.iv_teacherHead).loadUrlPlaceholder(bean.teacherHeadUrl, R.drawable.user_head_default)
            findViewById<TextView>(R.id.tv_teacherName).text = bean.teacherName
            // Status codes not listed here get empty label text.
            findViewById<TextView>(R.id.tv_state).text = when (bean.status) {
                1 -> "约课"
                2 -> "已预约"
                3 -> "已上课"
                4 -> "旷课"
                5 -> "已取消"
                6 -> "扣课"
                10 -> "上课中"
                else -> ""
            }
            // Tint follows the same status codes, and any unlisted code gets a colour value of 0.
            findViewById<TextView>(R.id.tv_state).backgroundTintList = ColorStateList.valueOf(when (bean.status) {
                3,5,6 -> 0xFFCCCCCC.toInt()
                2 -> 0xFF1AA6B7.toInt()
                4 -> 0xFFFF5A64.toInt()
                10 -> 0xFFFF5A64.toInt()
                else -> 0
            })
            // The join button shows only for statuses 2 and 10, and only status 10 gets the first
            // tint. The click listener is set in every case.
            findViewById<TextView>(R.id.btn_joinLive).visibility = if (setOf(2, 10).contains(bean.status)) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.btn_joinLive).backgroundTintList = ColorStateList.valueOf(
                if (bean.status == 10) 0xFF1AA6B7.toInt() else 0xFFCCCCCC.toInt()
            )
            findViewById<TextView>(R.id.btn_joinLive).setOnClickListener {
                openLive(bean.id)
            }
            // Playback shows only for status 3.
            findViewById<TextView>(R.id.btn_playback).visibility = if (bean.status != 3) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.btn_playback).setOnClickListener {
                lookVideo(bean.id)
            }
        }

    /**
     * Unwraps the playback session for this course id with data() and opens it in LiveNavigator
     * while loading shows.
     */
    private fun lookVideo(tableId: Int) = loadingProgress.runWithLoading(this) {
        val videoInfo = CourseApiService.lookVideo(tableId).data()
        LiveNavigator.open(requireActivity(), videoInfo.roomId, videoInfo.token, videoInfo.userId, videoInfo.nickname, videoInfo.role)
    }

    private fun openLive(tableId: Int) = loadingProgress.runWithLoading(this) {
        val liveInfo = CourseApiService.getLiveInfo(tableId).data()
        // Only code 1 opens the live room. Any other code shows the server's message as a toast.
        if (liveInfo.code == 1) {
            LiveNavigator.open(requireActivity(), liveInfo.roomId, liveInfo.token, liveInfo.userId, liveInfo.nickname, liveInfo.role)
        } else {
            showShortToast(liveInfo.message)
        }
    }

    /**
     * An empty list becomes a single EmptyListItem so the placeholder row is shown.
     */
    fun setData(data: List<Course2>) {
        adapter.submitList(
            if (data.isEmpty())
                listOf(EmptyListItem())
            else
                data.map {TutorialListItem(it)}
        )
    }
}
