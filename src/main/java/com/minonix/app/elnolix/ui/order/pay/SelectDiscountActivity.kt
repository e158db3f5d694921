/*
 * Lets the user pick at most one discount exchange from a list handed in by the caller, and
 * returns that pick to a callback. The companion's start puts the list and an initial id into the
 * Intent. onCreate reads them lazily and turns the id into selectIndex. The row binder, the click
 * handler and updateSummary all share selectIndex, so each tap changes it and then redraws every
 * row and the summary. Submitting returns the selected bean, or null when selectIndex is -1.
 */
package com.minonix.app.elnolix.ui.order.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.meal.api.MealSummary
import app.ui.base.BaseActivity
import app.activity.startActivityForResult
import app.tree.SimpleAdapter
import com.minonix.app.R
import kotlinx.android.synthetic.main.order_pay_select_discount_activity.*
import kotlinx.android.synthetic.main.order_pay_select_discount_activity_list_item.view.*

class SelectDiscountActivity : BaseActivity() {
    companion object Launcher {
        private const val initSelectIdExtra = "intent_initSelectId"
        private const val exchangeListExtra = "intent_exchangeList"
        private const val resultExchangeKey = "result_exchange"

        /**
         * The callback only runs when the result is RESULT_OK, so leaving without pressing submit
         * never reaches it; a null argument means the user submitted with nothing selected.
         */
        fun start(
            context: FragmentActivity,
            exchangeList: ArrayList<MealSummary.ExchangeBean>,
            initSelectId: Int,
            callback: (selected: MealSummary.ExchangeBean?) -> Unit
        ) {
            context.startActivityForResult(
                    Intent(context, SelectDiscountActivity::class.java).also {
                        it.putExtra(exchangeListExtra, exchangeList)
                        it.putExtra(initSelectIdExtra, initSelectId)
                    }
            ) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val selected: MealSummary.ExchangeBean? = it.data?.getSerializableExtra(resultExchangeKey) as? MealSummary.ExchangeBean
                    callback.invoke(selected)
                }
            }
        }
    }

    // The unchecked cast expects the list under exchangeListExtra, as start puts it; reading waits
    // until onCreate first touches the property.
    private val exchangeList: ArrayList<MealSummary.ExchangeBean> by lazy {  intent.getSerializableExtra(exchangeListExtra) as ArrayList<MealSummary.ExchangeBean> }
    // Falls back to -1 when the extra is missing.
    private val initSelectId: Int by lazy {  intent.getIntExtra(initSelectIdExtra, -1) }

    private var selectIndex = -1 // 已选择的下标

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_pay_select_discount_activity)

        // indexOfFirst gives -1 when no item has initSelectId, which every reader of selectIndex
        // treats as no selection; for example, an id of 7 that is not in the list gives -1 and a
        // summary of zero.
        selectIndex = exchangeList.indexOfFirst { it.id() == initSelectId }

        recyclerView.layoutManager= LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        adapter.submitList(exchangeList)

        updateSummary()

        btn_submit.setOnClickListener {
            setResult(RESULT_OK, Intent().also {
                // getOrNull turns -1 into a null extra, which the launcher's as? cast passes on as
                // null.
                it.putExtra(resultExchangeKey, exchangeList.getOrNull(selectIndex))
            })

            finish()
        }
    }

    private fun updateSummary(){
        val selectBean = exchangeList.getOrNull(selectIndex)
        if(selectBean != null){
            tv_label.text = "已选择1张，可抵扣"
            tv_selectPrice.text = "¥${selectBean.discountAmount()}"
        } else {
            tv_label.text = "已选择0张，可抵扣"
            tv_selectPrice.text = "¥0"
        }
    }

    // As a property initializer this is built during construction, before onCreate attaches it.
    // The bind lambda runs with the row's View as receiver, so tv_price, iv_select and
    // setOnClickListener refer to that row.
    private val adapter = SimpleAdapter<MealSummary.ExchangeBean>().addHolderItemType(MealSummary.ExchangeBean::class.java, R.layout.order_pay_select_discount_activity_list_item, { item, holder ->
        val position = holder.adapterPosition
        tv_price.setTextColor(if(item.isAvailable()) 0xfffd694c.toInt() else 0xffcccccc.toInt())
        tv_desc.setTextColor(if(item.isAvailable()) 0xff333333.toInt() else 0xffcccccc.toInt())
        // INVISIBLE rather than GONE keeps the selector's space, so unavailable rows line up with
        // available ones.
        iv_select.visibility = if(item.isAvailable()) View.VISIBLE else View.INVISIBLE
        tv_price.text = "¥${item.discountAmount()}"
        tv_desc.text = "${item.coinCount()}惠学币抵扣¥${item.discountAmount()}"

        iv_select.setImageResource(
            if(selectIndex == position) R.drawable.order_pay_select_discount_activity_list_item_select_1
            else R.drawable.order_pay_select_discount_activity_list_item_select_0
        )

        setOnClickListener {
            if(!item.isAvailable()) return@setOnClickListener // 不可用了，点击无效果
            // Tapping the selected row clears the choice and tapping another row moves it, so no
            // more than one index is ever selected.
            selectIndex = if(selectIndex == position) -1 else position
            // Refreshes the whole list because both the old and the new selected rows must redraw
            // their image.
            recyclerView.adapter?.notifyDataSetChanged()
            updateSummary()
        }
    })
}
