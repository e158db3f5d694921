package com.renvatec.sdk.pay.ui.integral.shop

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.loading.launchWithLoading
import com.renvatec.sdk.common.net.await
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import com.renvatec.sdk.pay.api.integral.bean.GoodsBean
import com.renvatec.sdk.pay.event.IntegralChangeEvent
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity
import com.renvatec.sdk.pay.ui.integral.log.IntegralLogActivity
import kotlinx.android.synthetic.main.hxsdk_pay_integral_shop_activity.*
import kotlinx.android.synthetic.main.hxsdk_pay_integral_shop_activity_list_item.view.*

/**
 * 积分商城首页
 */
class IntegralShopActivity : BaseActivity() {

    init {
        // Any points change reloads the balance and goods list, so they stay current after an
        // exchange made on another screen.
        IntegralChangeEvent.get().observe(this) {
            loadData()
        }
    }

    // Lazy, so the dialog is built only on the first rules request and reused afterwards.
    private val ruleDialog by lazy { RuleDialog(this) }

    // Inside this block the receiver is the item view, so the activity must be named explicitly as
    // the start context.
    private val adapter = SimpleAdapter<GoodsBean>().bind(R.layout.hxsdk_pay_integral_shop_activity_list_item) { item ->
        iv_image.loadImage(this, item.image, R.drawable.hx_sdk_default_image)
        tv_name.text = item.name
        tv_price.text = item.price.toString()
        setOnClickListener {
            ExchangeProductActivity.start(this@IntegralShopActivity, item.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_integral_shop_activity)
        showTitleBar(false)

        btn_1.setOnClickListener {
            IntegralLogActivity.start(this, 1)
        }

        btn_2.setOnClickListener {
            IntegralLogActivity.start(this, 2)
        }

        btn_rule.setOnClickListener {
            showRuleDialog()
        }

        // Two-column vertical grid.
        recyclerView.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val content = IntegralApi.goodsList().await()
        tv_integral.text = content.integral.toString()
        adapter.setData(content.goods)
    }

    private fun showRuleDialog() = loadingDialog.launchWithLoading(this) {
        // Rules are numbered from 1, one per line, e.g. "1.a\n2.b"; an empty list yields an empty
        // string.
        val content = IntegralApi.rules().await()
            .mapIndexed { index, item ->
                "${index + 1}.${item.content}"
            }.joinToString("\n")
        ruleDialog.showContent(content)
    }
}
