/*
 * Shows credit change entries as a vertical list, binding each IntegralLogItem's title, signed
 * points and colour into a row. setData stores the operator id before submitting the list, so the
 * id is already set when the row binder reads it for the rows it binds next.
 */
package com.renvatec.sdk.pay.ui.integral.log

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.renvatec.sdk.pay.R
import app.credit.CreditChangeInfo

class IntegralLogView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Only 2 changes the row layout: the time moves into the description view and the time view is
     * blanked.
     */
    private var operatorId = 0

    private val adapter = SimpleAdapter<CreditChangeInfo.IntegralLogItem>()
        .addItemType(CreditChangeInfo.IntegralLogItem::class.java, R.layout.hxsdk_pay_integral_log_activity_list_item) { item ->
            findViewById<TextView>(R.id.tv_name).text = item.title
            findViewById<TextView>(R.id.tv_integral).text =
                (if (item.type == 1) "-" else "+") + item.points + "积分"
            findViewById<TextView>(R.id.tv_integral).setTextColor(if (item.type == 1) 0xFF31A8BE.toInt() else 0xFFFF7519.toInt())

            if (operatorId == 2) {
                findViewById<TextView>(R.id.tv_desc).text = item.time
                findViewById<TextView>(R.id.tv_time).text = ""
            } else {
                findViewById<TextView>(R.id.tv_desc).text = item.desc
                findViewById<TextView>(R.id.tv_time).text = item.time
            }

        }

    init {
        layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<CreditChangeInfo.IntegralLogItem>, operatorId: Int) {
        this.operatorId = operatorId
        adapter.submitList(list)
    }

}
