/*
 * Shows a horizontally scrolling row of text tabs in which exactly one tab is highlighted at a
 * time. `init` rebuilds the row from a list of labels and wires each tab's click to the caller's
 * callback and then to `setSelect`. `setSelect` restyles every child of the shared `tabView` and
 * scrolls the selected tab toward the centre. The children of `tabView` are assumed to be
 * `TextView`s.
 */
package com.privelix.ui.learn.course

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.util.dimen.DensityConverter.dp2px
import com.privelix.R

class Tab2View(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    /**
     * The inner row is the scroll view's single content child. The 14dp side padding means the
     * first tab's `left` is at least 14dp plus its margin.
     */
    private val tabView: LinearLayout by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(dp2px(context, 14), 0, dp2px(context, 14), 0)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabView)
    }

    /**
     * Adjacent tabs end up 12dp apart because each tab has a 6dp margin on both sides.
     */
    private fun getItem(text: String): TextView {
        return TextView(context).apply {
            textSize = 11f
            setText(text)
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp2px(context, 24),
                Gravity.CENTER
            ).also {
                it.marginStart = dp2px(context, 6)
                it.marginEnd = dp2px(context, 6)
            }
            setPadding(dp2px(context, 12), 0, dp2px(context, 12), 0)
        }
    }

    /**
     * Every child is restyled on each call, so the previous highlight is cleared without being
     * tracked.
     */
    private fun setSelect(position: Int) {
        tabView.children.forEachIndexed { index, item ->
            val isSelect = position == index
            (item as TextView).apply {
                setTextColor((if (isSelect) 0xFF1AA6B7 else 0xFF90909A).toInt())
                if (isSelect) {
                    setBackgroundResource(R.drawable.learn_course_all_activity_tab2_text_1)
                } else {
                    setBackgroundResource(R.drawable.learn_course_all_activity_tab2_text_0)
                }
                // Scroll target = left − (row width − tab width)/2. For example, with left 300,
                // width 400 and tab width 100, the target is 150. `HorizontalScrollView` clamps
                // values below 0 or past the end.
                if (isSelect) {
                    // Center the selected tab horizontally
                    smoothScrollTo(((left - (this@Tab2View.width - this.width) / 2f)).toInt(), 0)
                }
            }
        }
    }

    /**
     * Replaces all existing tabs. An empty list leaves no tabs, no selection and no callback.
     */
    fun init(list: List<String>, click: (Int) -> Unit) {
        tabView.removeAllViews()
        list.forEachIndexed { index, text ->
            getItem(text).apply {
                // The caller is notified before the tab is restyled, including for the automatic
                // first-tab click.
                setOnClickListener {
                    click.invoke(index)
                    setSelect(index)
                }
                tabView.addView(this)
            }
        }
        // Select the first tab initially
        tabView.children.firstOrNull()?.callOnClick()
    }

}
