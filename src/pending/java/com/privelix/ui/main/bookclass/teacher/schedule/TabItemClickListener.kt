/*
 * On click, moves the tab view's bound ViewPager to index with smooth scrolling, and only if a
 * ViewPager has been bound.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

import android.util.Log
import android.view.View

class TabItemClickListener (val index: Int, val tabView: AppointmentScheduleTabView): View.OnClickListener  {
    override fun onClick(v: View?) {
        Log.d("dev", "TabItemView")
        tabView.viewPager?.setCurrentItem(index,true)
    }
}
