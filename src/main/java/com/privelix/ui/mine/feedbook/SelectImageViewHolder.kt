/*
 * Wraps one image-picker grid cell; the picker passes the same inflated view for both arguments.
 */
package com.privelix.ui.mine.feedbook

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SelectImageViewHolder(val view: View, itemView: View) : RecyclerView.ViewHolder(itemView) {

}
