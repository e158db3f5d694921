/*
 * Shows a list of test records, optionally limited to one unit, with the year shown only where it
 * changes. The unit id arrives as an Intent extra. onCreate attaches a vertical RecyclerView to a
 * SimpleAdapter and calls loadData, which runs the request inside networkStateView.launch, turns
 * each record into a HistoryItem of preformatted date strings, flags year changes and submits the
 * list. Tapping a row opens ResultActivity for that record's id and type.
 */
package com.minonix.app.ui.learn.question.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity.QuestionType
import com.minonix.app.ui.learn.question.result.ResultActivity
import kotlinx.android.synthetic.main.learn_question_history_activity.*
import app.ui.base.BaseActivity
import app.tree.SimpleAdapter
import app.common.api.data
import app.course.api.CourseApiService
import app.exam.model.HistoryRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryActivity : BaseActivity() {
    companion object {
        private const val EXTRA_UNIT_ID = "intent_unitId"

        /**
         * A unitId of 0 makes loadData ask for records without a unit filter.
         */
        fun launch(context: Context, unitId: Int = 0) {
            val intent = Intent(context, HistoryActivity::class.java)
            intent.putExtra(EXTRA_UNIT_ID, unitId)
            context.startActivity(intent)
        }
    }

    /**
     * Reads 0 when the extra is absent, which means no unit filter.
     */
    private val unitId by lazy { intent.getIntExtra(EXTRA_UNIT_ID, 0) }

    // 原格式：yyyy-MM-dd HH:mm:ss
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    // 显示为：2021年
    private val yearFormat = SimpleDateFormat("yyyy年", Locale.getDefault())
    // 显示为：09月01日
    private val monthDayFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())
    // 显示为：09:18-10:25
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * isShowYear is a var because it can only be set after the whole list is built.
     */
    class HistoryItem(
        val bean: HistoryRecord,
        val year: String,
        val monthDay: String,
        val time: String,
        var isShowYear: Boolean
    )

    private val adapter = SimpleAdapter<HistoryItem>().addItemType(
        HistoryItem::class.java, R.layout.learn_question_history_list_item
    ) { hisItem ->
        findViewById<TextView>(R.id.tv_title).text = hisItem.bean.title
        findViewById<TextView>(R.id.tv_year).text = hisItem.year
        findViewById<TextView>(R.id.tv_date).text = hisItem.monthDay
        findViewById<TextView>(R.id.tv_time).text = hisItem.time
        findViewById<TextView>(R.id.tv_year).isVisible = hisItem.isShowYear
        setOnClickListener {
            // A record type that matches no QuestionType value falls back to Type1.
            val type = QuestionType.values().find { it.value == hisItem.bean.type } ?: QuestionType.Type1
            ResultActivity.start(context, hisItem.bean.id, type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_question_history_activity)
        // The empty view stays hidden until loadData knows whether the list is empty.
        v_empty.isVisible = false
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val tmpData = CourseApiService.getTestRecordList(if (unitId == 0) null else unitId).data()

        tmpData.map {
            // If parse returns null, the current time is used.
            val startTime = dateTimeFormat.parse(it.startTime) ?: Date()
            // An empty end time gives a time string with only the start, for example "09:18"
            // instead of "09:18-10:25".
            val endTime = if (it.endTime.isEmpty()) null else dateTimeFormat.parse(it.endTime)
            HistoryItem(it, yearFormat.format(startTime), monthDayFormat.format(startTime),
                timeFormat.format(startTime) + (endTime?.let { "-" + timeFormat.format(endTime) } ?: ""), false)
        }.also { list ->
            // 年份与上一条不同时才显示年份
            list.forEachIndexed { index, it ->
                it.isShowYear = list.getOrNull(index - 1)?.year != it.year
            }
        }.also {
            // Years 2021, 2021, 2020 give isShowYear true, false, true, because the first item has
            // no predecessor.
            adapter.submitList(it)
            v_empty.isVisible = it.isEmpty()
            recyclerView.isVisible = !it.isEmpty()
        }
    }
}
