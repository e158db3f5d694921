/*
 * Shows a vertical list of Notify items whose look and tap behavior follow a type string. setDate
 * supplies that type, and the row binder reads it when a row is bound and when it is clicked. Type
 * "0" hides the arrow. Only type "1" makes the content open the item's url, or a details screen
 * when the url is empty, and then passes the id to setsystemRemove.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import app.api.credit.model.Notify
import app.tree.SimpleAdapter
import com.minonix.app.common.ui.WebViewActivity
import kotlinx.android.synthetic.main.notice_item.view.*

class NoticeItemRecycleView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {
    private val date = ArrayList<Notify>()
    private var type: String
    // Called with the item id after a type "1" row opens; it does nothing until a caller assigns
    // it.
    var setsystemRemove: (id: Int) -> Unit = {}

    private val simpleAdapter = SimpleAdapter<Notify>().addItemType(Notify::class.java, R.layout.notice_item) { item: Notify ->
        time.text = item.time
        if (type == "0") {
            img_go.visibility = View.GONE
            state.text = item.content
        } else {
            img_go.visibility = View.VISIBLE
            state.text = item.content
        }
        state.setOnClickListener {
            if (type == "1") {
                if (item.url != "") {
                    WebViewActivity.start(context, item.url)
                    setsystemRemove(item.id)
                } else {
                    MessageDetailsActivitty.start(context, item.content)
                    setsystemRemove(item.id)
                }
            }

        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER//去掉阴影
        adapter = simpleAdapter
    }

    fun setDate(date: List<Notify>, type: String) {
        this.date.clear()
        this.date.addAll(date)
        // Set before submitList so rows bound from the new list read the new type.
        this.type = type
        simpleAdapter.submitList(date)
    }

    init {
        // Stays empty until setDate is called, so the arrow shows and taps do nothing.
        type = ""
    }
}
