/*
 * Shows a meal's courses as wrapping chips and tracks which ones the user has picked. setData
 * reads the selection rule and buy permission from a MealBean, seeds selectList with a default
 * choice, reports it through onSelectItem, then gives the full course list to the adapter. Each
 * chip reads its checked state from selectList, and a click changes selectList, redraws and
 * reports again. Assign onSelectItem before calling setData, or the initial selection goes only to
 * the empty default.
 */
package com.minonix.app.ui.meal

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import app.video.api.bean.MealBean
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.minonix.app.R

class SelectCourse(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    // Always handed out sorted by the course's sort order
    var selectList = arrayListOf<MealBean.MealCourse>()
        get() {
            // The sort runs in place on every read, so the backing list is reordered and callbacks
            // receive it sorted.
            if (field.size > 1)
                field.sortBy { it.sortOrder() }
            return field
        }
    /**
     * Receives the same selectList instance, once per setData and after every accepted click.
     */
    var onSelectItem: (List<MealBean.MealCourse>) -> Unit = {}
    private var isSingleSelection = false
    private var isCanBuy = false

    private val courseAdapter = SimpleAdapter<MealBean.MealCourse>().apply {
        setItemLayout(R.layout.hxsdk_pay_product_detail_activity_buy_dialog_select_course) { item ->
            findViewById<CheckedTextView>(R.id.btn_course).apply {
                text = item.name()
                isChecked = selectList.contains(item)
                // Sold-out courses, and every course of a meal that cannot be bought, are dimmed
                // to half opacity; the click handler below ignores them.
                this@setItemLayout.alpha = if (item.isSoldOut() || isCanBuy.not()) .5f else 1f
                this@setItemLayout.setOnClickListener {
                    if (item.isSoldOut() || isCanBuy.not()) return@setOnClickListener
                    // The only selected course cannot be deselected
                    if (selectList.size == 1 && selectList.contains(item)) return@setOnClickListener
                    if (isSingleSelection) {
                        selectList.clear()
                        selectList.add(item)
                    } else {
                        // remove returns false when the item was absent, so the click toggles it:
                        // with [A, B] selected, clicking B gives [A], and clicking C gives [A, B,
                        // C].
                        if (!selectList.remove(item))
                            selectList.add(item)
                    }
                    notifyDataChanged()
                    onSelectItem(selectList)
                }
            }
        }
    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        adapter = courseAdapter
    }

    fun setData(mealBean: MealBean) {
        with(mealBean) {
            // A selectionType of 1 means single selection; any other value allows several.
            isSingleSelection = rule().selectionType() == 1
            isCanBuy = canBuy()
            courses().apply {
                var courses = mutableListOf<MealBean.MealCourse>()
                if (isCanBuy) {
                    // When buying is allowed, every course on sale and not sold out starts
                    // selected, only the first of them in single-selection mode; otherwise the sold-out ones do.
                    courses.addAll(filter { it.isSoldOut().not() && it.isOnSale() }
                        .let { if (isSingleSelection) it.take(1) else it })
                } else {
                    courses.addAll(filter { it.isSoldOut() })
                }
                // Fall back to the first course not sold out, then to the first course at all
                if (courses.isEmpty()) {
                    courses = firstOrNull { it.isSoldOut().not() }?.let { mutableListOf(it) }
                        ?: mutableListOf()
                }
                // A buyable meal whose courses are all sold out reaches this step with nothing
                // chosen, so its first course is selected anyway.
                if (courses.isEmpty()) {
                    courses = firstOrNull()?.let { mutableListOf(it) } ?: mutableListOf()
                }
                selectList.clear()
                selectList.addAll(courses)
                onSelectItem(selectList)
                courseAdapter.setItems(this)
            }
        }
    }
}
