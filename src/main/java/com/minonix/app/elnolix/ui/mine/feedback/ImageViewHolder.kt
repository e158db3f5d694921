/*
 * Holds one grid cell; the adapter passes the same inflated view as both arguments.
 */
package com.minonix.app.elnolix.ui.mine.feedback

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(val view: View, itemView: View) : RecyclerView.ViewHolder(itemView) {
}
