/*
 * Shows a meal's courses as a four-column grid of checkable buttons and tracks which ones are
 * selected. setData reads the meal's flags, picks a preselection, reports it through onSelectItem
 * and then submits the courses. Each bound item reads the shared selectList and the two flags to
 * draw its checked state, and its click handler changes selectList, rebinds and reports again.
 */
package com.renvatec.sdk.pay.ui.product.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.renvatec.sdk.common.recyclerview.addGridSpacing
import app.util.dimen.dp2px
import com.renvatec.sdk.pay.R
import app.video.api.model.MealBean

class SelectCourse(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val adapter = SimpleAdapter<MealBean.Course>().apply {
        addItemType(MealBean.Course::class.java, R.layout.hxsdk_pay_product_detail_activity_buy_dialog_select_course) { item ->
            val course = findViewById<CheckedTextView>(R.id.btn_course)
            course.text = item.name
            findViewById<CheckedTextView>(R.id.btn_course).isChecked = selectList.contains(item)
            // Dimmed courses still get a click listener, but the handler below ignores them.
            alpha = if (item.isSoldOut || !isCanBuy) 0.5F else 1.0F
            setOnClickListener {
                if (!item.isSoldOut && isCanBuy) {
                    // 已是唯一选中项时不处理
                    if (selectList.size == 1 && selectList.contains(item)) return@setOnClickListener

                    if (isSingleSelection) {
                        selectList.clear()
                        selectList.add(item)
                    } else {
                        // remove returns false when the course was not selected, so this one call
                        // toggles it either way.
                        if (!selectList.remove(item)) selectList.add(item)
                    }
                    // Every item is rebound because in single mode the course that was checked
                    // before must be drawn unchecked.
                    notifyDataSetChanged()
                    // 通知选择更改
                    onSelectItem(selectList)
                }
            }
        }
    }

    /**
     * 是否只能选一个
     */
    private var isSingleSelection = false

    /**
     * 是否可买
     */
    private var isCanBuy = false

    // 读取时始终按 sortOrder 排序
    var selectList = ArrayList<MealBean.Course>()
        get() {
            // The sort runs in place on every read, so callers get courses in sortOrder rather
            // than in click order.
            field.sortBy { it.sortOrder }
            return field
        }

    var onSelectItem: (list: List<MealBean.Course>) -> Unit = {
        // 默认啥都不做
    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        addGridSpacing(4, context.dp2px(5), false)
        setAdapter(adapter)
    }

    fun setData(mealBean: MealBean) {
        isSingleSelection = !mealBean.isMultiple
        isCanBuy = mealBean.isCanBuy
        val list = mealBean.courses
        var preselected: Collection<MealBean.Course> = list.filter {
            // Buyable meals preselect recommended unsold courses, only the first of them in
            // single-selection mode. Otherwise the sold-out ones are preselected.
            if (isCanBuy) !it.isSoldOut && it.isRecommended else it.isSoldOut
        }.let { if (isCanBuy && isSingleSelection) it.take(1) else it }

        // 没有符合条件的课程时，先取第一个未售完的，再取第一个
        if (preselected.isEmpty()) {
            preselected = list.firstOrNull { !it.isSoldOut }?.let { mutableListOf(it) } ?: ArrayList()
        }

        if (preselected.isEmpty()) {
            preselected = list.firstOrNull()?.let { mutableListOf(it) } ?: ArrayList()
        }

        selectList.clear()
        selectList.addAll(preselected)
        // Listeners get the preselection before the list is submitted and bound.
        onSelectItem(selectList)
        adapter.submitList(list)
    }

}
