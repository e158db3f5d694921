/*
 * Lists study reports in a vertical RecyclerView, one row per report with its title and text.
 * setDate hands a new list to the adapter.
 */
package app.learn.report.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.minonix.api.model.StudyReport
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The study reports of one unit: title and summary per row. */
class LearnReportRecycleView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<StudyReport>()
        .addItemType(StudyReport::class.java, R.layout.learn_report_fragment_list_item) { item ->
            findViewById<TextView>(R.id.tv_title).text = item.title
            findViewById<TextView>(R.id.tv_text).text = item.text
        }

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    /**
     * Each call submits the given list to the adapter; an empty list leaves no rows.
     */
    fun setDate(list: List<StudyReport>) {
        adapter.submitList(list)
    }
}
