/*
 * A home page section that inflates main_home_section_view, sets its title to home_live_classroom
 * and shows LiveLesson cards in a horizontal rv_list. The items sit in this view's own data list,
 * read by position by a plain RecyclerView.Adapter. setDate therefore has to replace data and then
 * call notifyDataSetChanged to redraw. A tap on a card leads to ProductDetailActivity when the
 * lesson has a positive meal id.
 */
package com.minonix.app.elnolix.ui.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.course.model2.LiveLesson
import app.image.loadUrlPlaceholder
import com.minonix.app.R
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity

class LiveClassroomView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * This is the source for both getItemCount and onBindViewHolder, and only setDate writes to
     * it.
     */
    private val data = arrayListOf<LiveLesson>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // The ViewHolder is an empty anonymous subclass with no cached views, so views are found
        // again on every bind.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.main_home_meal_item, parent, false)
            ) {}

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = data[position]
            holder.itemView.findViewById<ImageView>(R.id.iv_cover).loadUrlPlaceholder(item.bannerPic, R.drawable.default_image)
            // The card shows the lesson name; no time or teacher is shown in this section.
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            // Setting the listener on every bind overwrites any listener left by the card's
            // previous item.
            holder.itemView.setOnClickListener {
                // mealId is an Int here: 9 opens product 9, while 0 or a negative id makes the tap
                // do nothing.
                item.mealId.takeIf { it > 0 }?.let { ProductDetailActivity.start(context, it) }
            }
        }
    }

    init {
        View.inflate(context, R.layout.main_home_section_view, this)
        findViewById<TextView>(R.id.tv_section_title).setText(R.string.home_live_classroom)
        findViewById<RecyclerView>(R.id.rv_list).also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        }
    }

    fun setDate(list: List<LiveLesson>) {
        // The caller's items are copied, so the caller changing its list later does not affect
        // what is shown.
        data.clear()
        data.addAll(list)
        // This rebinds every visible card, since no positions are passed.
        adapter.notifyDataSetChanged()
    }
}
