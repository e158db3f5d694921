/*
 * Shows the details of one order. The companion's start puts an order id and a pay channel into
 * the launching Intent, and the activity reads them back lazily. onCreate wires the meal-detail
 * button and then calls loadData, which runs inside the NetworkStateView's launch block. There it
 * fetches the order through OrderService, keeps it in orderBean and fills the views from it. The
 * button reads orderBean, so a click does nothing until a load has stored a result.
 */
package com.renvatec.sdk.pay.ui.order.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common.api.data
import app.image.loadUrlPlaceholder
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.renvatec.sdk.pay.R
import app.order.OrderService
import app.order.model.Order as OrderBean
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import com.makeramen.roundedimageview.RoundedImageView

class OrderDetailActivity : BaseActivity() {

    companion object {

        const val EXTRA_ORDER_ID = "intent_orderId"
        const val EXTRA_PAY_CHANNAL = "intent_payChannal"

        fun start(context: Context, orderId: Int, payChannal: String) {
            val intent = Intent(context, OrderDetailActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
                putExtra(EXTRA_PAY_CHANNAL, payChannal)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Falls back to 0 when the extra is missing; it is first read inside loadData when the request
     * is built.
     */
    private val orderId by lazy { intent.getIntExtra(EXTRA_ORDER_ID, 0) }

    /**
     * A missing extra becomes an empty string, which does not match "creditpay" and so sends the 0
     * flag in the order request.
     */
    private val payChannal by lazy { intent.getStringExtra(EXTRA_PAY_CHANNAL) ?: "" }

    private var orderBean: OrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_detail_activity)

        findViewById<LinearLayout>(R.id.btn_mealDetail).setOnClickListener {
            // If payType is "creditpay", the exchange screen opens; any other value opens the
            // regular product detail. Both get the order's productId.
            orderBean?.run {
                if (payType == "creditpay") {
                    ExchangeProductActivity.start(this@OrderDetailActivity, productId)
                } else {
                    ProductDetailActivity.start(this@OrderDetailActivity, productId)
                }
            }
        }

        loadData()
    }

    private fun loadData() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {

        // The second argument is 1 only when payChannal equals "creditpay"; for example, "alipay"
        // sends 0.
        val bean = OrderService.getOrderInfo(
                orderId, if (payChannal == "creditpay") 1 else 0
            ).data()
        orderBean = bean


        // A state outside 0 to 3 leaves the label blank, and an unknown payType at the pay-type
        // label below does the same.
        findViewById<TextView>(R.id.tv_state).text = when (bean.state) {
            // 0未支付, 1 支付成功 2用户取消 3已评价
            0 -> "待付款"
            1 -> "已完成"
            2 -> "已取消"
            3 -> "已评价"
            else -> ""
        }

        findViewById<RoundedImageView>(R.id.iv_image).loadUrlPlaceholder(bean.imageUrl, R.drawable.hx_sdk_default_image)

        findViewById<TextView>(R.id.tv_name).text = bean.name
        findViewById<TextView>(R.id.tv_desc).text = bean.desc
        findViewById<TextView>(R.id.tv_price).text = bean.price
        findViewById<TextView>(R.id.tv_orderNum).text = bean.orderNo
        findViewById<TextView>(R.id.tv_createTime).text = bean.createTime

        // The pay-time row is hidden whenever payTime is empty.
        if (bean.payTime.isEmpty()) {
            findViewById<LinearLayout>(R.id.v_payTime).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.v_payTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_payTime).text = bean.payTime
        }

        findViewById<TextView>(R.id.tv_payType).text = when (bean.payType) {
            "alipay" -> "支付宝"
            "wechatpay" -> "微信支付"
            "creditpay" -> "积分"
            else -> ""
        }

        findViewById<TextView>(R.id.tv_integral).text = bean.integral.toString()

        // Credit orders show the points row and hide the price row; every other pay type shows the
        // price row and hides the points row.
        if (bean.payType == "creditpay") {
            findViewById<LinearLayout>(R.id.v_integral).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.v_price).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.v_integral).visibility = View.GONE
            findViewById<LinearLayout>(R.id.v_price).visibility = View.VISIBLE
        }
    }
}
