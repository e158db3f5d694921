/*
 * Shows image file paths in a three-column grid, each cell 100 dp tall and cropped to fill, with
 * the file loaded by Glide. Assigning data replaces the list and triggers notifyDataSetChanged.
 * Changing the current list in place does not refresh the grid until something notifies the
 * adapter.
 */
package com.minonix.app.ui.main.mine.feedbook

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.dp2px
import com.bumptech.glide.Glide
import java.io.File

/**
 * Grid of the picked image paths.
 */
class JyImageGridView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * The adapter reads this property on every call, so a newly assigned list is used from the
     * next bind on.
     */
    var data: ArrayList<String> = arrayListOf()
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount(): Int = data.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dp2px(100))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val imageView = holder.itemView as ImageView
                Glide.with(imageView).load(File(data[position])).into(imageView)
            }
        }
    }
}
