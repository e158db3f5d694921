/*
 * A horizontal RecyclerView that lists LearnBean.Ring entries, each row showing a head image, the
 * name and a follow count. setData passes the list straight to the SimpleAdapter. A tap on a row
 * is forwarded to the replaceable clickItem callback.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.LearnBean
import com.privelix.ext.loadUrl
import de.hdodenhof.circleimageview.CircleImageView

class MyClockView(context: Context, attributeSet: AttributeSet? = null) :
    RecyclerView(context, attributeSet) {

    // The item lambda runs with the item view as receiver
    private val adapter = SimpleAdapter<LearnBean.Ring>()
        .bind(R.layout.layout_learn_fragment_view_my_clock_item) { item ->
            val headImage = findViewById<CircleImageView>(R.id.iv_head)
            headImage.loadUrl(this, item.headUrl, R.drawable.default_user_head)
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_num).text = "关注" + item.followCount
            // clickItem is looked up when the row is tapped, not when it is bound, so a handler
            // assigned later still receives taps.
            setOnClickListener {
                clickItem(item)
            }
        }

    var clickItem: (LearnBean.Ring) -> Unit = {}

    init {
        // This must come before setAdapter, because RecyclerView rejects changes to stable ids
        // once the adapter has observers.
        adapter.setHasStableIds(true)
        itemAnimator?.b(0L)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<LearnBean.Ring>) {
        adapter.setData(list)
    }
}
