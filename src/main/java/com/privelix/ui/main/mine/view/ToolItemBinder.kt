/*
 * Fills one grid cell from an Item with its icon, its label and a whole-cell click listener. A
 * layout lacking either id throws.
 */
package com.privelix.ui.main.mine.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privelix.R

object ToolItemBinder : (View, MineOtherToolsView.Item, Int) -> Unit {
    override fun invoke(v: View, item: MineOtherToolsView.Item, position: Int) {
        v.findViewById<ImageView>(R.id.imageView)!!.setImageResource(item.icon)
        v.findViewById<TextView>(R.id.textView)!!.setText(item.name)
        v.setOnClickListener(item.onClickListener)
    }
}
