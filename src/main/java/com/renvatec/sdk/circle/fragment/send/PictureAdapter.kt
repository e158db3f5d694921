/*
 * Holds the ordered paths of the picked pictures and shows one thumbnail per path. Picker results
 * are merged in through setPictures. Deletions happen in place, and the listener is told after
 * each one.
 */
package com.renvatec.sdk.circle.fragment.send

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvatec.sdk.circle.R

/** The picked pictures of a new post: a tap browses them, the corner button removes one. */
class PictureAdapter(private val listener: OnPictureListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnPictureListener {
        fun onPictureClick(paths: ArrayList<String>, position: Int, view: View)
        fun onListChanged()
    }

    /**
     * Public and mutable, and paths returns this same instance, so outside changes show up here.
     */
    val pictureList = ArrayList<String>()

    val paths get() = pictureList

    /** Adds the newly picked pictures and drops the ones unpicked in the picker. */
    fun setPictures(list: List<String>, delList: List<String>) {
        // Removing first and then appending new paths keeps the existing order with no duplicates.
        // For example, [a,b] with new [b,c] and removed [a] becomes [b,c].
        pictureList.removeAll(delList.toSet())
        list.forEach { if (!pictureList.contains(it)) pictureList.add(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = pictureList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.circle_send_picture_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_picture)
        Glide.with(image).load(pictureList[position]).into(image)
        // Passes the live list and reads the position at click time, so the position stays right
        // after earlier removals.
        image.setOnClickListener { listener.onPictureClick(pictureList, holder.adapterPosition, it) }
        holder.itemView.findViewById<View>(R.id.btn_delete).setOnClickListener {
            pictureList.removeAt(holder.adapterPosition)
            notifyItemRemoved(holder.adapterPosition)
            listener.onListChanged()
        }
    }
}
