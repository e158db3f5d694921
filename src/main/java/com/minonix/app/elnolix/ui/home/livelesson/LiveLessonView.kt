/*
 * Shows two stacked vertical lists in one LinearLayout: course packages (MealPackage) first, then
 * past live lessons (LiveLesson). Both lists use SimpleAdapter with the same homel_list_item row.
 * The init block inflates the layout and wires both RecyclerViews, so setMeals and setHistory can
 * be called in either order once the view exists. Each setter hides its section title when given
 * an empty list, then passes the list to its adapter. Tapping a row opens ProductDetailActivity
 * when the row carries a usable meal id.
 */
package com.minonix.app.elnolix.ui.home.livelesson

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.course.model2.LiveLesson
import app.course.model2.MealPackage
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.minonix.app.R
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity

/** 直播课: the live course packages, then the past lives. */
class LiveLessonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mealAdapter = SimpleAdapter<MealPackage>()
        .addItemType(MealPackage::class.java, R.layout.homel_list_item) { item ->
            findViewById<ImageView>(R.id.iv_cover).loadUrlPlaceholder(item.bannerPic, R.drawable.default_image)
            findViewById<TextView>(R.id.tv_name).text = item.mealName
            findViewById<TextView>(R.id.tv_desc).text = item.remark
            // Here mealId is a String. Only text that parses as an Int opens a page: "12" opens
            // product 12, while "abc" leaves the tap doing nothing.
            setOnClickListener { item.mealId.toIntOrNull()?.let { ProductDetailActivity.start(context, it) } }
        }

    private val historyAdapter = SimpleAdapter<LiveLesson>()
        .addItemType(LiveLesson::class.java, R.layout.homel_list_item) { item ->
            findViewById<ImageView>(R.id.iv_cover).loadUrlPlaceholder(item.bannerPic, R.drawable.default_image)
            findViewById<TextView>(R.id.tv_name).text = item.name
            // The description joins the teacher nickname and the begin time with two spaces
            // between them.
            findViewById<TextView>(R.id.tv_desc).text = "${item.teacherNickname}  ${item.beginTime}"
            // Here mealId is numeric and only positive ids open a page: 7 opens product 7, while 0
            // or -1 does nothing.
            setOnClickListener { item.mealId.takeIf { it > 0 }?.let { ProductDetailActivity.start(context, it) } }
        }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.homel_live_lesson_view, this)
        findViewById<RecyclerView>(R.id.rv_meals).also {
            it.layoutManager = LinearLayoutManager(context)
            // Nested scrolling is off so an enclosing scroll container moves the whole page and
            // this list does not take the fling.
            it.isNestedScrollingEnabled = false
            it.adapter = mealAdapter
        }
        findViewById<RecyclerView>(R.id.rv_history).also {
            it.layoutManager = LinearLayoutManager(context)
            it.isNestedScrollingEnabled = false
            it.adapter = historyAdapter
        }
    }

    fun setMeals(list: List<MealPackage>) {
        // An empty list hides the header as well as the rows, so the section disappears
        // completely.
        findViewById<View>(R.id.tv_meals_title).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        mealAdapter.submitList(list)
    }

    fun setHistory(list: List<LiveLesson>) {
        findViewById<View>(R.id.tv_history_title).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        historyAdapter.submitList(list)
    }
}
