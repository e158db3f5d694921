/*
 * Shows a vertical list of teacher profiles fetched from ScheduleApi, and tapping a row opens that
 * teacher's detail screen. Each row shows the avatar, name, labels, star rating and score. The
 * first load runs from lazyLoadData through the network state view, and pull-to-refresh reruns the
 * same suspend loader. Both paths submit the fetched list to the one shared adapter, which
 * initView attaches along with the layout manager and the first-row spacing.
 */
package app.ui.teacher

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.ui.appointment.teacher.detail.TeacherDetailActivity

import app.appointment.ScheduleApi
import app.common.api.data
import app.ui.listeners.setOnRefreshListener
import app.image.loadUrlPlaceholder
import app.schedule.model.TeacherProfile
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import app.dimen.dp2px

import kotlinx.android.synthetic.main.appointment_activity_teacher_fragment.*

class TeacherFragment : BaseFragment() {
    // Built once with the fragment; the row block finds its views inside the inflated item layout.
    private val adapter = SimpleAdapter<TeacherProfile>()
        .addItemType(TeacherProfile::class.java, R.layout.appointment_activity_teacher_fragment_list_item) { item ->

            val teacherHead: RoundedImageView = findViewById(R.id.iv_teacherHead)
            teacherHead.loadUrlPlaceholder(item.imageUrl, R.drawable.default_image)

            val teacherName: TextView = findViewById(R.id.tv_teacherName)
            teacherName.text = item.nickname

            val textTag: TextView = findViewById(R.id.tv_label)
            // Each label is rendered by its name and joined with spaced bars, so two labels give
            // "A   |   B"; an empty list leaves the text blank.
            textTag.text = item.labels.joinToString("   |   ", transform = TeacherTagFormatter)

            val rating: RatingBar = findViewById(R.id.rb_star)
            // Dividing the score by 20 gives the star count, so "80" becomes 4.0 stars.
            rating.rating = item.matching.toFloat() / 10f / 2f

            val ratingText: TextView = findViewById(R.id.tv_score)
            ratingText.text = item.matching
            setOnClickListener {
                // 跳转老师详情页面
                TeacherDetailActivity.start(requireContext(), item)
            }
        }

    // Runs the same loader as pull-to-refresh, but through the network state view instead of the
    // refresh layout.
    private fun loadData() = networkStateView.launch(this) {
        loadDataSuspend()
    }

    suspend fun loadDataSuspend() {
        // The whole list is fetched at once and replaces the adapter's contents; nothing here
        // pages the results.
        val listData = ScheduleApi.getTeacherList().data()
        adapter.submitList(listData)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.appointment_activity_teacher_fragment, container, false)
    }

    override fun initView() {
        swipeRefreshLayout.setOnRefreshListener(this) {
            loadDataSuspend()
        }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the first row gets an 8dp top offset, and the other rows keep the
                    // offsets set by super.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = this@TeacherFragment.dp2px(8f)
                    }
                }
            })
            // The qualified this is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@TeacherFragment.adapter
        }
    }

    override fun lazyLoadData() {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
