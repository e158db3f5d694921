/*
 * A vertical list of credit records. Each row shows the title, the signed credit change and the
 * creation time, and setDate gives the list to the adapter.
 */
package com.minonix.app.elnolix.ui.mine.learningc.golddetail

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.credit.model.CreditRecord
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The credit changes, one row each. */
class GoldDetailRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val simpleAdapter = SimpleAdapter<CreditRecord>()
        .addItemType(CreditRecord::class.java, R.layout.gold_detail_item) { item: CreditRecord ->
            findViewById<TextView>(R.id.tv_name).text = item.title
            // Only positive values get a plus sign: 5 shows +5, 0 shows 0, and -3 keeps its minus
            // sign as -3.
            findViewById<TextView>(R.id.tv_credit).text = if (item.credit > 0) "+${item.credit}" else "${item.credit}"
            // createTime is shown as received.
            findViewById<TextView>(R.id.tv_time).text = item.createTime
        }

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = simpleAdapter
    }

    fun setDate(date: List<CreditRecord>) {
        // The whole list of records is handed to the adapter on every call.
        simpleAdapter.submitList(date)
    }
}
