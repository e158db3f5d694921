/*
 * Shows a vertical list of courses in which each row gets the image, name, description, total
 * hours and progress percent. A "not started" label appears only at zero progress. A detail button
 * and a whole-row tap report the course through two separate callbacks, whose no-op defaults let
 * rows be tapped before any handler is set.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.exam.model.CourseData
import app.core.common.util.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R

class CourseListView constructor(context: Context, attrs: AttributeSet? = null) :
		RecyclerView(context, attrs) {

	/**
	 * Defaults to a no-op, so it is invoked without a null check.
	 */
	var clickDetail: (CourseData.Course) -> Unit = {}

    var clickItem: (CourseData.Course) -> Unit = {}

	private val adapter = SimpleAdapter<CourseData.Course>().withItemLayout(R.layout.learn_fragment_course_list_view_item) { item ->
		loadUrlPlaceholder(findViewById<RoundedImageView>(R.id.iv_image), item.imageUrl, R.drawable.default_image)
		// Shown only when progress is exactly 0; any other value hides it on reused rows.
		findViewById<TextView>(R.id.tv_uninitiatedLearning).visibility = if (item.progress == 0) View.VISIBLE else View.GONE
		findViewById<TextView>(R.id.tv_name).text = item.name
		findViewById<TextView>(R.id.tv_desc).text = item.desc
		// The total of the three hour counts, so video 2, practice 1 and live 3 show "6".
		findViewById<TextView>(R.id.tv_hour).text = (item.videoHours + item.practiceHours + item.liveHours).toString()
		// A progress of 45 shows "45%".
		findViewById<TextView>(R.id.tv_progress).text = "${item.progress}%"
		findViewById<FrameLayout>(R.id.btn_detail).setOnClickListener { _ ->
			clickDetail.invoke(item)
		}
		setOnClickListener { _ ->
			clickItem.invoke(item)
		}
	}.apply {
		setAnimationsEnabled(true)
	}

    init {
        //动画时长置零
        itemAnimator?.z(0L)
        // Stops this list from taking part in nested scrolling with a scrolling parent.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setAdapter(adapter)
    }

	//设置课程数据
	fun setData(list: List<CourseData.Course>) {
		// Replaces the adapter's items with the given course list.
		adapter.setItems(list)
	}
}
