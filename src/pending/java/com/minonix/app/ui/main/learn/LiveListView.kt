/*
 * Shows live course entries in a vertical RecyclerView with nested scrolling turned off. setData
 * passes the items to a SimpleAdapter, and its bind block fills each row's sequence badge, name,
 * avatar, state text, agreement button and optional menu. User actions go out through three
 * callback properties: click for a row tap, agreement for the button, and onClickMenuItem for a
 * menu entry with its index. Each callback is read when the tap happens, so a handler assigned
 * after binding still takes effect.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import app.exam.model.CourseData
import app.tree.SimpleAdapter
import core.shared.app.ui.image.loadUrlPlaceholder
import kotlinx.android.synthetic.main.layout_learn_fragment_view_live_item.view.*

class LiveListView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    // Gets the index passed by menuView.click and that row's item; while it is null, menu taps do
    // nothing.
    var onClickMenuItem: ((Int, CourseData.LiveItem) -> Unit)? = null

    private val adapter = SimpleAdapter<CourseData.LiveItem>()
        .liveLayout(R.layout.layout_learn_fragment_view_live_item) { data, itemData ->
            tv_seq.setSeq(
                itemData.j()
            )
            tv_name.text = data.name
            iv_head.loadUrlPlaceholder(
                data.avatar,
                R.drawable.default_user_head
            )
            tv_state.text = "上课状态：" + data.state
            btn_agreement.setOnClickListener {
                agreement()
            }
            // Shown only for state codes 1 and 5, and set on every bind because recycled rows keep
            // their previous visibility.
            btn_agreement.visibility =
                if (data.stateCode == 1 || data.stateCode == 5) View.VISIBLE else View.GONE

            v_menu.visibility = if (data.hasMenu) View.VISIBLE else View.GONE

            if (data.hasMenu) {
                // Only slots 0, 1, 5 and 7 are overwritten, and getOrNull skips slots the list
                // lacks; for example, a 4-entry list updates only 0 and 1 before setData pushes
                // the list back.
                val list = menuView.all
                list.getOrNull(0)?.value = data.menuValue0
                list.getOrNull(1)?.value = data.menuValue1
                list.getOrNull(5)?.value = data.menuValue5
                list.getOrNull(7)?.value = data.menuValue7
                menuView.setData(list)
            }

            menuView.click = {
                onClickMenuItem?.invoke(it, data)
            }

            // Receiver is the item view, not this list
            setOnClickListener {
                click(data)
            }
        }

    init {
        isNestedScrollingEnabled = false
        itemAnimator = null
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    fun setData(list: List<CourseData.LiveItem>) {
        adapter.setItems(list)
    }

    private fun TextView.setSeq(position: Int) {
        // Badge style repeats every three positions; for example, position 4 gives 4 % 3 = 1, so
        // the second tint with white text is used and the label reads 5.
        when (position % 3) {
            0 -> {
                this.backgroundTintList =
                    ColorStateList.valueOf(0xFFEEEEEE.toInt())
                this.setTextColor(0xFF90909A.toInt())
            }

            1 -> {
                this.backgroundTintList =
                    ColorStateList.valueOf(0xFF1AA6B7.toInt())
                this.setTextColor(Color.WHITE)
            }

            else -> {
                this.backgroundTintList =
                    ColorStateList.valueOf(0xFFF56A79.toInt())
                this.setTextColor(Color.WHITE)
            }
        }

        this.text = "${position + 1}"
    }

    // Default handlers do nothing and are read on each tap, so they can be replaced at any time.
    var click: (CourseData.LiveItem) -> Unit = {}

    var agreement: () -> Unit = {

    }

}
