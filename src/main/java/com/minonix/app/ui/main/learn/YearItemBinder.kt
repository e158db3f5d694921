/*
 * Shows a year header row by writing the item's year into its text view, followed by a fixed
 * suffix character.
 */
package com.minonix.app.ui.main.learn

import android.view.View
import android.widget.TextView
import com.minonix.app.R

object YearItemBinder : Function2<View, PhaseTestListActivity.YearItem, Unit> {

    override fun invoke(view: View, item: PhaseTestListActivity.YearItem) {
        val tvYear = view.findViewById<TextView>(R.id.tv_year)
        tvYear.text = "${item.info.year}年"
    }
}
