/*
 * Builds one text row per ClockItem inside the ll_list container and sends taps to the
 * OnSelectListener. Both a row tap and the more button dismiss the dialog before the listener is
 * called. An empty list shows only the more button.
 */
package com.talraro.renvatec.japan.ui.circle.posts.send.select

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.classwork.model.ClockItem
import com.minonix.app.R

/** Lists the themes the user may clock in to now; picking one hands it back, "more" opens all circles. */
class SelectThemeDialog(activity: Activity, list: List<ClockItem>, listener: OnSelectListener) : Dialog(activity) {

    interface OnSelectListener {
        fun onMoreClick()
        fun onSelect(themeBean: ClockItem)
    }

    init {
        setContentView(R.layout.circle_send_select_dialog)
        val items = findViewById<LinearLayout>(R.id.ll_list)
        for (bean in list) {
            // Passing false for attachToRoot returns the inflated row itself, which the TextView
            // cast needs; addView attaches it below.
            val item = LayoutInflater.from(context).inflate(R.layout.circle_send_select_item, items, false) as TextView
            item.text = bean.name
            item.setOnClickListener {
                // Dismissing first means the dialog is already closed when the listener runs.
                dismiss()
                listener.onSelect(bean)
            }
            items.addView(item)
        }
        findViewById<TextView>(R.id.btn_more).setOnClickListener {
            dismiss()
            listener.onMoreClick()
        }
    }
}
