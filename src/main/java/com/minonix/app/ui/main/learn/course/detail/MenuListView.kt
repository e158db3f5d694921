/*
 * Builds a vertical menu whose rows are created on demand. setItem adds blank Items until the
 * index exists, lets the caller configure that Item, and then writes its title to the row view.
 * After addItem each Item holds its own row view, so setEnabled and setSubtitle update the screen
 * directly, while a title change only shows on the next setItem. Clicks go to the single clickItem
 * callback with the row's index, and only while the Item is enabled.
 */
package com.minonix.app.ui.main.learn.course.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R

/** 课程详情的菜单列表：每一行是一个 Item，按下标绑定状态 */
class MenuListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    open class Item(var title: String = "") {
        var subtitle: String = ""
        var enabled: Boolean = true
        internal var view: View? = null

        /**
         * JvmName keeps these functions from clashing on the JVM with the setters generated for
         * the enabled and subtitle properties.
         */
        @JvmName("updateEnabled")
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
            view?.isEnabled = enabled
        }

        @JvmName("updateSubtitle")
        fun setSubtitle(subtitle: String) {
            this.subtitle = subtitle
            view?.findViewById<TextView>(R.id.tv_subtitle)?.text = subtitle
        }
    }

    private val items = ArrayList<Item>()
    private var clickItem: ((Item, Int) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setClickItem(clickItem: (Item, Int) -> Unit) {
        this.clickItem = clickItem
    }

    /** 取第 index 行（没有则补齐），交给 binder 设置 */
    fun setItem(index: Int, binder: (Item) -> Unit) {
        while (items.size <= index) {
            addItem(Item())
        }
        binder(items[index])
        items[index].view?.findViewById<TextView>(R.id.tv_title)?.text = items[index].title
    }

    private fun addItem(item: Item) {
        val view = LayoutInflater.from(context).inflate(R.layout.course_detail_activity_menu_item, this, false)
        val position = items.size
        item.view = view
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_subtitle).text = item.subtitle
        view.isEnabled = item.enabled
        view.setOnClickListener { if (item.enabled) clickItem?.invoke(item, position) }
        items += item
        addView(view)
    }
}
