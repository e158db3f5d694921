/*
 * Holds a single TextView as each speed row's view.
 */
package com.minonix.app.video

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SpeedViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
