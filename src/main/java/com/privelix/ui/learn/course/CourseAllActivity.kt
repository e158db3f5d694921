/*
 * Shows the course units for the id passed in the intent, filtered by two rows of tabs: a fixed
 * row of four state tabs and a unit row built from the book list fetched on load. loadData fetches
 * the books and then wires up both rows. Each tab tap stores its choice in a shared field and
 * calls updateList, which fetches only once both a state and a unit are chosen. Tapping an item
 * with a nonzero courseId opens CourseDetailActivity.
 */
package com.privelix.ui.learn.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.common.api.data
import com.privelix.R
import com.privelix.api.learn.LearnApi
import app.ui.base.BaseActivity
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity
import kotlinx.android.synthetic.main.learn_course_all_activity.*

class CourseAllActivity : BaseActivity() {

    // Both fields stay 0 until their tab is picked, and updateList reads 0 as no selection.
    private var selectState = 0
    private var selectUnitId = 0

    // Falls back to 0 when the extra is missing; start always puts it.
    private val id: Int by lazy { intent.getIntExtra(EXTRA_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_course_all_activity)
        courseListView.clickItem = {
            if (it.courseId != 0) {
                CourseDetailActivity.start(this, it.courseId)
            }
        }

        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val listBookResponseData = LearnApi.listBook(id)
        val listBookBeans = listBookResponseData.data()

        // Tab index 2 maps to state 4, the code CourseListView shows without a teacher name or
        // avatar.
        tab1View.init(listOf("已预约", "已上课", "未预约", "已取消")) {

            // Tab index to course state code
            selectState = when (it) {
                0 -> 1
                1 -> 2
                2 -> 4
                3 -> 3
                else -> 0
            }

            updateList()
        }

        tab2View.init(listBookBeans.map { it.name }) {
            // The tab position indexes the same listBookBeans the labels were mapped from.
            selectUnitId = listBookBeans[it].id
            updateList()
        }
    }

    private fun updateList() = networkStateView1.launch(this) {
        // Picking a state before any unit, for example, sends no request.
        if (selectUnitId == 0 || selectState == 0) return@launch

        val responseData = LearnApi.listCourseUnit(id, selectUnitId, selectState)
        val data = responseData.data()
        // Copies the filter state onto each item, because the row binder labels rows by state.
        data.forEach { it.state = selectState; }
        courseListView.setData(data)
        v_empty.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

    }

    companion object {
        const val EXTRA_ID = "intent_id"

        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, CourseAllActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
            })
        }
    }
}
