/*
 * Shows the user's point balance and a two-column grid of goods fetched from
 * IntegralApi.goodsList. Tapping a goods row opens ExchangeProductActivity with that item's id,
 * and the two log buttons open IntegralLogActivity with 1 or 2. The grid loads once in onCreate
 * and again each time EventBusHelper's bus emits. The rule button fetches the rules and shows them
 * as a numbered list in a dialog.
 */
package com.renvatec.sdk.pay.ui.integral.shop

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.common.api.data
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import com.renvatec.sdk.pay.api.integral.bean.GoodsBean
import com.renvatec.sdk.pay.event.EventBusHelper
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity
import com.minonix.app.ui.integral.log.IntegralLogActivity
import app.dialog.integral.rules.IntegralRulesDialog
import kotlinx.android.synthetic.main.hxsdk_pay_integral_shop_activity.*
import kotlinx.android.synthetic.main.hxsdk_pay_integral_shop_activity_list_item.view.*

/**
 * 积分商城首页
 */
class IntegralShopActivity : BaseActivity() {

    // Each emission from the bus reruns loadData, so the balance and grid are refetched.
    init {
        EventBusHelper.getBUS().observe(this) {
            loadData()
        }
    }

    // The binding block runs with the row view as receiver, so the synthetic ids and
    // setOnClickListener refer to that row.
    private val adapter = SimpleAdapter<GoodsBean>().addItemType(GoodsBean::class.java, R.layout.hxsdk_pay_integral_shop_activity_list_item) { item ->
        iv_image.loadUrlPlaceholder(item.image, R.drawable.hx_sdk_default_image)
        tv_name.text = item.name
        tv_price.text = item.price.toString()
        setOnClickListener {
            ExchangeProductActivity.start(this@IntegralShopActivity, item.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_integral_shop_activity)

        btn_1.setOnClickListener {
            IntegralLogActivity.start(this, 1)
        }

        btn_2.setOnClickListener {
            IntegralLogActivity.start(this, 2)
        }

        btn_rule.setOnClickListener {
            showRuleDialog()
        }

        recyclerView.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        loadData()
    }

    // The balance text and the grid are both filled from the same goodsList response.
    private fun loadData() = networkStateView.launch(this) {
        val content = IntegralApi.goodsList().data()
        tv_integral.text = content.integral.toString()
        adapter.submitList(content.goods)
    }

    // Rules are numbered from one and joined by newlines, so contents "A" and "B" become
    // "1.A\n2.B".
    private fun showRuleDialog() = loadingDialog.launchWithLoading(this) {
        val content = IntegralApi.rules().data()
            .mapIndexed { index, item ->
                "${index + 1}.${item.content}"
            }.joinToString("\n")
        IntegralRulesDialog(this@IntegralShopActivity, content).show()
    }
}
