/*
 * Recycler item holder that binds exactly as the base holder does.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.listview

import android.content.Context
import android.view.View

/**
 * view is kept as its own property, separate from the holder's itemView.
 */
class BoundItemHolder(val view: View, itemView: View) : MyRecyclerView.ItemHolder(itemView) {


    override fun onBind(context: Context, position: Int) {
        super.onBind(context, position)
    }

}
