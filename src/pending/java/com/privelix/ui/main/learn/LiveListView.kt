/*
 * Shows a vertical list of LearnBean.Table entries, each with a numbered colored badge, name,
 * avatar and class-state text. The badge is styled by setSeq from an index taken from the row's
 * view holder. Tapping a row passes its item to click. The agreement button appears only for some
 * state codes and calls agreement without any argument, so the caller is not told which row was
 * tapped.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.LearnBean
import com.privelix.image.ImageLoader
import de.hdodenhof.circleimageview.CircleImageView

class LiveListView(
    context: Context,
    attrs: AttributeSet? = null
): RecyclerView(context, attrs) {

    var agreement: ()->Unit = {}
    var click: (LearnBean.Table)->Unit = {}

    private val adapter = SimpleAdapter<LearnBean.Table>().bindWithHolder(R.layout.layout_learn_fragment_view_live_item) { item, viewHolder ->

        setSeq(viewHolder.f(), findViewById(R.id.tv_seq))
        findViewById<TextView>(R.id.tv_name).let {
            it.text = item.name
        }
        findViewById<CircleImageView>(R.id.iv_head).let {
            ImageLoader.loadEn(it, this, item.head, R.drawable.default_user_head)
        }
        findViewById<TextView>(R.id.tv_state).let {
            // The state text is appended unchanged after a fixed prefix.
            it.text = "上课状态：${item.state}"
        }
        // The agreement button is only offered for state codes 1 and 5
        findViewById<TextView>(R.id.btn_agreement).let {
            // Only the listener is set here; visibility is decided just below from stateCode.
            it.setOnClickListener {
                agreement()
            }
            it.visibility = (if(item.stateCode == 1 || item.stateCode == 5) View.VISIBLE else View.GONE)
        }
        // Reassigned on each bind so a recycled row reports its current item.
        setOnClickListener {
            click(item)
        }
    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    // Styles the rank badge, cycling through three color schemes by position
    private fun setSeq(seq: Int, label: TextView) {
        // The remainder picks one of three schemes. For example, seq 4 gives 4 % 3 = 1, the second
        // scheme, with "5" as its label.
        val colors = seq % 3
        val bgColor = when(colors) {
            0 -> 0xffEEEEEE.toInt()
            1 -> 0xff1AA6B7.toInt()
            else -> 0xffF56A79.toInt()
        }
        // Scheme 0 pairs a light background with grey text, and the other two schemes use white
        // text.
        val textColor = when(colors) {
            0 -> 0xff90909A.toInt()
            1 -> 0xffffffff.toInt()
            else -> 0xffffffff.toInt()
        }
        label.let {
            it.setBackgroundTintList(ColorStateList.valueOf(bgColor))
            it.setTextColor(textColor)
            // The label is one-based, so seq 0 displays "1".
            it.text = "${seq + 1}"
        }
    }

    /**
     * Gives the entries to the adapter, which rebinds rows from them.
     */
    fun setData(data: List<LearnBean.Table>) {
        adapter.setData(data)
    }

}
