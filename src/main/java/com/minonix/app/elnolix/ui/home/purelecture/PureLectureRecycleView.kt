/*
 * A vertical RecyclerView that lists CourseInfo entries, each row showing a cover, name and remark
 * in the shared homel_list_item layout. The layout manager and adapter are set in init, so setDate
 * can be used as soon as the view is built. Each call hands the whole list to the adapter.
 */
package com.minonix.app.elnolix.ui.home.purelecture

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.course.model2.CourseInfo
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.minonix.app.R
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity

/** 语法课列表 */
class PureLectureRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * This adapter has a single view type: every CourseInfo binds to homel_list_item, with a
     * default image shown while the cover loads.
     */
    private val simpleAdapter = SimpleAdapter<CourseInfo>()
        .addItemType(CourseInfo::class.java, R.layout.homel_list_item) { item ->
            findViewById<ImageView>(R.id.iv_cover).loadUrlPlaceholder(item.bannerPic, R.drawable.default_image)
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_desc).text = item.remark
            // The course id is a String, so only values that parse as an Int open a detail page.
            // For example, "35" opens product 35 and "x35" does nothing.
            setOnClickListener { item.id.toIntOrNull()?.let { ProductDetailActivity.start(context, it) } }
        }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = simpleAdapter
    }

    /**
     * The name says setDate, but it sets the data: it passes the given list to the adapter.
     */
    fun setDate(list: List<CourseInfo>) = simpleAdapter.submitList(list)
}
