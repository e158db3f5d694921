/*
 * Shows a vertical, non-animated list of courses, with one LearnBean.Course per row bound by a
 * SimpleAdapter. Each bind fills the image, name, description, total hours and progress, and shows
 * a "not started" label only when progress is 0. Taps on the detail button go to clickDetail and
 * taps elsewhere on the row go to clickItem. Both callbacks are read when the click happens, so
 * assigning them after setup still takes effect.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.LearnBean
import com.privelix.image.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView

class CourseListView(
    context: Context,
    attrs: AttributeSet? = null
): RecyclerView(context, attrs) {

    /**
     * Both callbacks default to no-ops, so taps before assignment are ignored.
     */
    var clickItem: (LearnBean.Course)->Unit = {}
    var clickDetail: (LearnBean.Course)->Unit = {}

    private val adapter = SimpleAdapter<LearnBean.Course>()
        .bind(R.layout.learn_fragment_course_list_view_item) { item ->
            findViewById<RoundedImageView>(R.id.iv_image).let {
                ImageLoader.loadEn(
                    it,
                    this,
                    item.image,
                    R.drawable.default_image
                )
            }
            // Shown only while the course has not been started yet
            findViewById<TextView>(R.id.tv_uninitiatedLearning).let {
                it.visibility = (if (item.progress == 0) View.VISIBLE else View.GONE)
            }
            findViewById<TextView>(R.id.tv_name).let {
                it.text = item.name
            }
            findViewById<TextView>(R.id.tv_desc).let {
                it.text = item.desc
            }
            findViewById<TextView>(R.id.tv_hour).let {
                // Hours shown are the sum of three counts, e.g. 10 class + 4 live + 2 practice
                // displays "16".
                it.text = (item.classHours + item.liveHours + item.practiceHours).toString()
            }
            findViewById<TextView>(R.id.tv_progress).let {
                // Progress is rendered with a percent sign, e.g. 45 becomes "45%".
                it.text = item.progress.toString()+"%"
            }
            // Listeners are reset on every bind, so a recycled row always reports the course it
            // currently shows.
            findViewById<FrameLayout>(R.id.btn_detail).setOnClickListener {
                clickDetail(item)
            }
            setOnClickListener {
                clickItem(item)
            }
        }

    init {
        adapter.setEnabled(true)
        itemAnimator?.apply {
            b(0L)
        }
        // With nested scrolling off, this list does not hand scroll deltas to a scrolling parent.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    /**
     * Passes the list to the adapter, whose rows are rebound from it.
     */
    fun setData(data: List<LearnBean.Course>) {
        adapter.setData(data)
    }

}
