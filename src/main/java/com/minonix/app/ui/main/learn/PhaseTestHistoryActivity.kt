/*
 * Shows the user's phase test history as a vertical timeline grouped by year. loadData fetches the
 * record list and flattens it: each record becomes a YearItem header followed by one TestItem per
 * test page. That flat list is submitted to the adapter. While binding, TestItemBinder reads
 * adapter.currentList to work out each test's number within its year and which timeline segments
 * to hide. Tapping a test opens its result screen.
 */
package com.minonix.app.ui.main.learn

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import app.course.api.CourseApiService
import app.exam.model.FormativeTestRecord
import app.ui.base.BaseActivity
import app.tree.SimpleAdapter
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
import com.minonix.app.ui.learn.question.result.ResultActivity
import kotlinx.android.synthetic.main.phase_test_history_activity.*

/** 阶段测试历史 */
class PhaseTestHistoryActivity : BaseActivity() {
    // Each item class maps to its own layout. A new TestItemBinder is built on every bind because,
    // as an inner class, it needs the activity and the adapter.
    private val adapter = SimpleAdapter<ListItem>()
            .addItemType(YearItem::class.java, R.layout.phase_test_history_activity_list_item_year) { YearBinder.bind(this, it) }
            .addItemType(TestItem::class.java, R.layout.phase_test_history_activity_list_item) { TestItemBinder().bind(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phase_test_history_activity)
        recyclerView.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        recyclerView.adapter = adapter
        loadData()
    }

    // The fetch runs inside networkStateView.launch. The empty view is shown only when the
    // flattened list has no items at all.
    private fun loadData() = networkStateView.launch(this) {
        val testRecords = CourseApiService.getMyFormativeTestRecordList().data()
        val newList = ArrayList<ListItem>()
        testRecords.forEach { testRecord ->
            val yearItem = YearItem(testRecord)
            // The header is added even when a record has no test pages, so such a year still
            // appears with no tests under it.
            newList += yearItem
            newList += testRecord.testPages.map {
                TestItem(yearItem, it)
            }
        }
        adapter.submitList(newList)
        v_empty.visibility = if (newList.isEmpty()) View.VISIBLE else View.GONE
    }

    object YearBinder {
        fun bind(itemView: View, item: YearItem) {
            itemView.findViewById<TextView>(R.id.tv_year).text = "${item.bean.year}年"
        }
    }

    /** 时间线元素 */
    inner class TestItemBinder {
        fun bind(itemView: View, item: TestItem) {
            itemView.findViewById<View>(R.id.v_line1).visibility =
                    if (isFirstInYear(item)) View.INVISIBLE else View.VISIBLE
            itemView.findViewById<View>(R.id.v_line2).visibility =
                    if (isLastInYear(item).not()) View.VISIBLE else View.INVISIBLE

            // The number is the test's distance from its year header, so the first test after a
            // header is 1. For example, a header at index 4 and a test at index 6 gives 2.
            itemView.findViewById<TextView>(R.id.tv_seq).text = computeSeqNumber(item).toString()
            itemView.findViewById<TextView>(R.id.tv_date).text =
                    item.testPage.testTime.split(" ")[0]
                            .split("-")
                            .let {
                                "${it[1]}/${it[2]}"
                            }
            itemView.findViewById<TextView>(R.id.tv_desc).text = item.testPage.description
            itemView.setOnClickListener {
                ResultActivity.start(this@PhaseTestHistoryActivity, item.testPage.id, QuestionActivity.QuestionType.Type7)
            }
        }

        private fun computeSeqNumber(item: TestItem): Int {
            val index = adapter.currentList.indexOf(item)
            val indexOfFirst = adapter.currentList.indexOf(item.yearItem)
            return index - indexOfFirst
        }

        private fun isFirstInYear(item: TestItem): Boolean {
            // indexOf matches by reference, since ListItem subclasses don't override equals. A
            // test directly after its header hides the upper line.
            val prveItem = adapter.currentList.getOrNull(adapter.currentList.indexOf(item) - 1)
            return prveItem is YearItem
        }

        private fun isLastInYear(item: TestItem): Boolean {
            // A test is last in its year when a header or the list end follows it, which hides the
            // lower line.
            val nextItem = adapter.currentList.getOrNull(adapter.currentList.indexOf(item) + 1)
            return nextItem is YearItem || nextItem == null
        }
    }

    open class ListItem
    class YearItem(val bean: FormativeTestRecord) : ListItem()
    class TestItem(val yearItem: YearItem, val testPage: FormativeTestRecord.TestPage) : ListItem()
}
