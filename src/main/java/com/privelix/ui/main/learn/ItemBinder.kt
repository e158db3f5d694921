/*
 * Fills one dashboard cell's number, unit and label text views from an Item.
 */
package com.privelix.ui.main.learn

import android.view.View
import android.widget.TextView
import com.privelix.R

internal val ItemBinder: (View, UserDashboard.Item) -> Unit = { view, item ->
    view.findViewById<TextView>(R.id.tv_num).text = "${item.num}"
    view.findViewById<TextView>(R.id.tv_unit).text = item.unit
    view.findViewById<TextView>(R.id.tv_label).text = item.label
}
