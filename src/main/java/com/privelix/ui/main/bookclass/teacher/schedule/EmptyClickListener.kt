/*
 * A click listener whose onClick does nothing when a view is clicked.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

import android.view.View

object EmptyClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
