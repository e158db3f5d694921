package com.renvatec.sdk.circle.view

import android.util.Log
import android.view.View

class TabClickListener(
    private val position: Int,
    private val view: BlackTabView,
    private val padding: Int
) :
    View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
        Log.d("tab_debug", "index" + position)
        // The pager's scroll callbacks then move the highlight and indicator.
        this.view.viewPager?.setCurrentItem(position, true)
    }
}
