/*
 * Fills one test row of the phase test list. It asks the owning activity where the item sits,
 * hiding the connector lines above the first row and below the last, and numbering the row. It
 * copies the date and title, then wires both buttons to listeners that get this binder and the
 * item.
 */
package com.minonix.app.ui.main.learn

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R

class PhaseTestItemBinder(val activity: PhaseTestListActivity) : Function3<View, PhaseTestListActivity.PhaseTestItem, RecyclerView.ViewHolder, Unit> {

    override fun invoke(view: View, item: PhaseTestListActivity.PhaseTestItem, holder: RecyclerView.ViewHolder) {
        val line1 = view.findViewById<View>(R.id.v_line1)
        // INVISIBLE rather than GONE keeps the line's space, so the first row keeps the same
        // layout as the others.
        line1.visibility = if (activity.isFirstItem(item)) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        val line2 = view.findViewById<View>(R.id.v_line2)
        line2.visibility = if (activity.isLastItem(item)) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        val tvSeq = view.findViewById<TextView>(R.id.tv_seq)
        tvSeq.text = activity.seqOf(item).toString()
        val tvTime = view.findViewById<TextView>(R.id.tv_time)
        // Each hyphen becomes a slash, so a value like 12-3 shows as 12/3.
        tvTime.text = item.phaseTest.date.replace("-", "/")
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = item.phaseTest.title
        val btn1 = view.findViewById<TextView>(R.id.btn_1)
        // Only a btn1State of exactly 1 shows the button; GONE also drops its space.
        btn1.visibility = if (item.phaseTest.btn1State == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val btn2 = view.findViewById<TextView>(R.id.btn_2)
        // Button text depends on the test status
        btn2.text = when (item.phaseTest.status) {
            0, 1 -> {
                "去做题"
            }
            2 -> {
                "测试结果"
            }
            else -> {
                ""
            }
        }
        // New listeners are set on every bind, replacing any left on a reused view by the item it
        // showed before.
        btn1.setOnClickListener(Btn1ClickListener(this, item))
        btn2.setOnClickListener(Btn2ClickListener(this, item))
    }
}
