package com.minonix.app.ui.main.appointment

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Tab strip of the appointment record lists; each child TextView is one tab and keeps its own
 * title, followed by the item count once one is set.
 */
class ClassTypeTabView(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabs = ArrayList<TextView>()
    private val titles = ArrayList<CharSequence>()
    private var click: (Int) -> Unit = {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as? TextView ?: continue
            val index = tabs.size
            tabs.add(tab)
            titles.add(tab.text)
            tab.setOnClickListener { click(index) }
        }
        setSelectIndex(0)
    }

    fun setTabNum(index: Int, num: Int) {
        tabs.getOrNull(index)?.text = "${titles[index]}($num)"
    }

    fun setSelectIndex(index: Int) {
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(if (i == index) 0xFF1AA6B7.toInt() else 0xFF666666.toInt())
            tab.paint.isFakeBoldText = i == index
            tab.invalidate()
        }
    }

    fun setClick(click: (Int) -> Unit) {
        this.click = click
    }
}
