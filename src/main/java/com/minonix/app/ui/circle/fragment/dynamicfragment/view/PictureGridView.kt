/*
 * Shows picture paths in a three-column grid. updateData copies the given paths and submits them,
 * and a tap hands the listener every path resolved through AppConfig.resolveUrl, along with the
 * tapped position and view.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The pictures of a post or a circle in a grid of three; a tap hands all of them and the tapped one to the listener. */
class PictureGridView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface PictureClickListener {
        fun onPictureClick(paths: ArrayList<String>, position: Int, view: View)
    }

    private var listener: PictureClickListener? = null
    private val paths = ArrayList<String>()

    private val pictureAdapter = SimpleAdapter<String>()
        .addHolderItemType(String::class.java, R.layout.picture_grid_item) { path, holder ->
            findViewById<ImageView>(R.id.iv_picture).loadUrl(AppConfig.resolveUrl(path))
            // holder.adapterPosition is read at tap time, so it matches the row's current place;
            // the full list is resolved again on each tap.
            setOnClickListener { listener?.onPictureClick(ArrayList(paths.map { AppConfig.resolveUrl(it) }), holder.adapterPosition, it) }
        }

    init {
        isNestedScrollingEnabled = false
        layoutManager = GridLayoutManager(context, 3)
        adapter = pictureAdapter
    }

    fun setOnListener(listener: PictureClickListener) {
        this.listener = listener
    }

    fun updateData(list: List<String>?) {
        // A null list leaves the grid empty.
        paths.clear()
        list?.let { paths.addAll(it) }
        // A separate copy is submitted, so the list the adapter gets is never the paths list that
        // the next update clears.
        pictureAdapter.submitList(ArrayList(paths))
    }
}
