/*
 * Lists the user's formative tests as a timeline grouped by year. loadData groups the fetched
 * records by year and puts one YearItem header, built from the group's first record, before that
 * group's PhaseTestItems. The row binders read their position back through isFirstItem, isLastItem
 * and seqOf, which scan the adapter's current list, so their answers follow the last submitted
 * list. A finish event reloads the whole list.
 */
package com.minonix.app.ui.main.learn

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.api.data
import app.course.api.CourseApiService
import app.events.FinishEvents
import app.exam.model.FormativeTestRecord
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.phase_test_list_activity.*

/** 阶段测试：按年份分组的自测试卷时间线 */
class PhaseTestListActivity : BaseActivity() {

    open class ListItem
    class YearItem(val info: FormativeTestRecord) : ListItem()
    class PhaseTestItem(val phaseTest: FormativeTestRecord) : ListItem()

    private val adapter = SimpleAdapter<ListItem>()
        .addItemType(YearItem::class.java, R.layout.phase_test_list_activity_list_item_year, YearItemBinder)
        .addHolderItemType(PhaseTestItem::class.java, R.layout.phase_test_list_activity_list_item, PhaseTestItemBinder(this))

    init {
        // 做完一套题回来时刷新状态
        FinishEvents.finish.observe(this) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phase_test_list_activity)
        btn_back.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val list = ArrayList<ListItem>()
        // groupBy keeps the first-seen order of the years and of the records within each year, so
        // the timeline follows the server's order.
        CourseApiService.getMyFormativeTest().data()
            .groupBy { it.year }
            .forEach { (_, tests) ->
                list += YearItem(tests.first())
                tests.forEach { list += PhaseTestItem(it) }
            }
        adapter.submitList(list)
        v_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /** 是否为本年份的第一项 */
    fun isFirstItem(item: PhaseTestItem): Boolean =
        adapter.currentList.getOrNull(adapter.currentList.indexOf(item) - 1) is YearItem

    /** 是否为本年份的最后一项 */
    fun isLastItem(item: PhaseTestItem): Boolean =
        adapter.currentList.getOrNull(adapter.currentList.indexOf(item) + 1).let { it == null || it is YearItem }

    /** 在本年份中的序号，从 1 开始 */
    fun seqOf(item: PhaseTestItem): Int {
        val index = adapter.currentList.indexOf(item)
        // Counts back to the nearest YearItem. With [Year, A, B, C], C is at index 3 and the
        // header is at 0, which gives 3.
        return index - adapter.currentList.subList(0, index).indexOfLast { it is YearItem }
    }
}
