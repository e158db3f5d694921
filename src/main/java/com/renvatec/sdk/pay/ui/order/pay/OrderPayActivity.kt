/*
 * Shows a checkout screen for a set of courses and pays for it through WeChat Pay or Alipay. A
 * caller packs the meal id, course ids, names, prices, course hours and protocol file into the
 * intent through start, and lazy fields read them back. onCreate fills the course card with the
 * joined names and the summed price. Submitting creates an order on the server for the chosen
 * channel, builds the matching payment DTO from the response and hands it to PayManager. The
 * payment callback then fetches the order's score and opens PayResultActivity, whose chosen action
 * goes home, to the order list, back into submit, or closes the screen.
 */
package com.renvatec.sdk.pay.ui.order.pay

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import app.api.response.data
import app.ui.base.BaseActivity
import com.minonix.app.common.ui.WebViewActivity
import com.renvatec.sdk.pay.AliPayDto
import com.renvatec.sdk.pay.PayManager
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.WXPayDto
import com.renvatec.sdk.pay.net.api.OrderApi
import com.renvatec.sdk.pay.ui.order.pay.result.PayResultActivity
import kotlinx.android.synthetic.main.hxsdk_pay_order_pay_activity.*
import kotlinx.android.synthetic.main.hxsdk_pay_order_pay_activity.view.*
import java.math.BigDecimal

class OrderPayActivity : BaseActivity() {
    companion object {
        const val EXTRA_MEAL_ID = "intent_mealId"
        const val EXTRA_NAME_LIST = "intent_nameList"
        const val EXTRA_COURSE_ID_LIST = "intent_courseIdList"
        const val EXTRA_PRICE_LIST = "intent_priceList"
        const val EXTRA_PROTOCOL_FILE = "intent_protocolFile"
        const val EXTRA_COURSE_HOUR = "intent_courseHour"

        /**
         * Lists go into the intent as arrays under the EXTRA_ keys, and the lazy fields below read
         * them back with the same keys and array types.
         */
        fun start(
            context: Context,
            mealId: Int,
            courseIdList: List<Int>,
            priceList: List<String>,
            nameList: List<String>,
            courseHour: Int,
            protocolFile: String
        ) {
            val intent = Intent(context, OrderPayActivity::class.java)
            intent.putExtra(EXTRA_MEAL_ID, mealId)
            intent.putExtra(EXTRA_NAME_LIST, nameList.toTypedArray())
            intent.putExtra(EXTRA_COURSE_ID_LIST, courseIdList.toIntArray())
            intent.putExtra(EXTRA_PRICE_LIST, priceList.toTypedArray())
            intent.putExtra(EXTRA_PROTOCOL_FILE, protocolFile)
            intent.putExtra(EXTRA_COURSE_HOUR, courseHour)
            context.startActivity(intent)
        }

    }

    /**
     * Each value is read on first use. A missing extra falls back to 0 or an empty array, so a
     * missing price list shows and submits a total of 0.00.
     */
    private val mealId by lazy { intent.getIntExtra(EXTRA_MEAL_ID, 0) }
    private val courseHour by lazy { intent.getIntExtra(EXTRA_COURSE_HOUR, 0) }
    private val nameList by lazy { intent.getStringArrayExtra(EXTRA_NAME_LIST) ?: arrayOf() }
    private val courseIdList by lazy { intent.getIntArrayExtra(EXTRA_COURSE_ID_LIST) ?: intArrayOf() }
    private val priceList by lazy { intent.getStringArrayExtra(EXTRA_PRICE_LIST) ?: arrayOf() }
    private val protocolFile by lazy { intent.getStringExtra(EXTRA_PROTOCOL_FILE) ?: "" }

    /**
     * The selected value sets both the highlighted button and the payChannel string sent to
     * createOrder.
     */
    enum class PayType { wx, zfb }

    //支付方式
    private var payType = PayType.wx
        set(value) {
            // The setter touches v_payment views, so it must only be assigned after
            // setContentView. The property initializer does not run it.
            field = value
            when (value) {
                PayType.wx -> {
                    v_payment.btn_wxPay.setBackgroundResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_check)
                    v_payment.btn_zfbPay.setBackgroundColor(Color.TRANSPARENT)
                    v_payment.cb_wxPay.setImageResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_icon_check)
                    v_payment.cb_zfbPay.setImageResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_icon_check_0)
                }
                PayType.zfb -> {
                    v_payment.btn_zfbPay.setBackgroundResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_check)
                    v_payment.btn_wxPay.setBackgroundColor(Color.TRANSPARENT)
                    v_payment.cb_zfbPay.setImageResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_icon_check)
                    v_payment.cb_wxPay.setImageResource(R.drawable.hxsdk_pay_order_pay_activity_v_payment_icon_check_0)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_pay_activity)

        v_payment.btn_wxPay.setOnClickListener { payType = PayType.wx }
        v_payment.btn_zfbPay.setOnClickListener { payType = PayType.zfb }
        // Assigning wx again runs the setter, which draws the initial highlight that the
        // initializer skipped.
        payType = PayType.wx
        v_payment.btn_agreement.setOnClickListener {
            WebViewActivity.start(this, protocolFile)
        }

        btn_submit.setOnClickListener { submit() }

        v_course.tv_courseName.text = nameList.joinToString(",")
        v_course.tv_courseHour.text = courseHour.toString()
        // Each price is parsed with toBigDecimal, so a non-numeric string throws here. For
        // example, "19.999" and "5" sum to 24.999, and ROUND_DOWN to two places shows "24.99".
        // submit repeats the same sum for totalMoney.
        v_course.tv_price.text = priceList.map { it.toBigDecimal() }
            .fold(BigDecimal.ZERO) { acc, price -> acc.add(price) }
            .setScale(2, BigDecimal.ROUND_DOWN).toString()

        networkStateView.launch(this) { }
    }

    /**
     * The order request and the DTO building run inside launchWithLoading. data() unwraps the
     * createOrder response, and each pay type maps to one channel string.
     */
    private fun submit() = loadingDialog.launchWithLoading(this) {
        val resp = OrderApi.createOrder(
            courseIds = courseIdList.joinToString(","),
            totalMoney = priceList.map { it.toBigDecimal() }
                .fold(BigDecimal.ZERO) { acc, price -> acc.add(price) }
                .setScale(2, BigDecimal.ROUND_DOWN).toString(),
            mealId = mealId,
            payChannel = when (payType) {
                PayType.wx -> "wechatpay"
                PayType.zfb -> "alipay"
            }
        ).data()

        // The when expression yields the DTO for the current payType. WeChat needs the prepay
        // fields, while Alipay only needs orderInfo. resp.orderId is kept for the result lookup.
        when (payType) {
            PayType.wx -> WXPayDto(
                appid = resp.appId,
                noncestr = resp.nonceStr,
                partnerid = resp.partnerId,
                prepayid = resp.prepayId,
                timestamp = resp.timeStamp,
                sign = resp.sign,
                packageValue = resp.packageValue
            )
            PayType.zfb -> AliPayDto(
                orderText = resp.orderInfo
            )
        }.also { dto ->
            PayManager.pay(this, dto) { isSuccess ->
                payResult(isSuccess, resp.orderId)
            }
        }
    }

    //支付结果
    private fun payResult(isSuccess: Boolean, orderId: Int) {
        loadingDialog.launchWithLoading(this) {
            // The score stays 0 if the detail request or its toInt conversion throws. The
            // exception is only printed, so the result screen still opens.
            var score = 0
            try {
                score = OrderApi.orderDetail(orderId).data()
                    .score.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            PayResultActivity.open(
                this,
                isSuccess,
                score
            ) { result ->
                when (result) {
                    PayResultActivity.ResultAction.home -> {
                        // The package's launch intent starts the app's entry screen, and this
                        // checkout screen then finishes.
                        startActivity(packageManager.getLaunchIntentForPackage(packageName))
                        finish()
                    }
                    PayResultActivity.ResultAction.order -> {
                        PayManager.showOrders(this)
                        finish()
                    }
                    // Retrying calls submit again, which creates a new order with the current
                    // payType and keeps this activity open.
                    PayResultActivity.ResultAction.retry -> submit()
                    else -> finish()
                }
            }
        }
    }
}
