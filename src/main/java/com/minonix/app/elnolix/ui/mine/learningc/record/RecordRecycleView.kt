/*
 * Shows a vertical list of credit records, each row filling in a name, a cost shown as a negative
 * amount and a time. setDate hands a new list to the SimpleAdapter, which binds each row.
 */
package com.minonix.app.elnolix.ui.mine.learningc.record

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.credit.model.CreditForRecord
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The exchanges made with credits, one row each. */
class RecordRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val simpleAdapter = SimpleAdapter<CreditForRecord>()
        .addItemType(CreditForRecord::class.java, R.layout.gold_detail_item) { item: CreditForRecord ->
            findViewById<TextView>(R.id.tv_name).text = item.name
            // The cost is prefixed with a minus sign, so a creditCost of 20 shows as "-20".
            findViewById<TextView>(R.id.tv_credit).text = "-${item.creditCost}"
            findViewById<TextView>(R.id.tv_time).text = item.createTime
        }

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = simpleAdapter
    }

    fun setDate(date: List<CreditForRecord>) {
        simpleAdapter.submitList(date)
    }
}
