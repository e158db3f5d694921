/*
 * A click jumps the bound pager, with smooth scrolling, to this tab's index, and does nothing
 * while no pager is bound.
 */
package com.minonix.app.elnolix.ui.learn.live.vod

import android.view.View

class TabItemClickListener(private val index: Int, private val tabView: TabView) : View.OnClickListener{
    override fun onClick(v: View?) {
        tabView.viewPager?.setCurrentItem(index, true)
    }

}
