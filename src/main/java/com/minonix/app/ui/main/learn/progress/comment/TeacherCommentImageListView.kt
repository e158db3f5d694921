/*
 * Shows a list of local image paths in a three-column grid through a private adapter that reads
 * the paths list directly. setData replaces the contents of that list and calls
 * notifyDataSetChanged, so every cell rebinds. Each cell loads its file with Glide and crops it to
 * fill.
 */
package com.minonix.app.ui.main.learn.progress.comment

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File

/** The pictures of a teacher's comment, three a row, from local files. */
class TeacherCommentImageListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val paths = ArrayList<String>()

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // The cell is about as tall as one column is wide. If the parent is not measured
                // yet and its width is 0, a fixed 240 px is used.
                val size = parent.width / 3
                val image = ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else 240)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                return object : ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                Glide.with(holder.itemView).load(File(paths[position])).into(holder.itemView as ImageView)
            }

            override fun getItemCount() = paths.size
        }
    }

    fun setData(list: List<String>) {
        paths.clear()
        paths.addAll(list)
        adapter?.notifyDataSetChanged()
    }
}
