/*
 * Shows the order screen for a MealBean passed in the launching Intent, lets the user pick a
 * discount and a pay type, and keeps the price labels in step with those choices. Tapping submit
 * first shows the agreement dialog, and only its callback runs submit(). submit() asks
 * OrderService for a payment request and hands it to PayManager as a WeChat or Alipay payment. The
 * payment outcome reaches onPayResult through the observer registered in the initializer, and the
 * result screen's chosen action decides where the user goes next. The payType and payInfo fields
 * carry the last request from submit to the retry action.
 */
package com.minonix.app.elnolix.ui.order.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.common.ui.agreement.AgreementDialog
import com.minonix.app.elnolix.api.data
import com.minonix.app.elnolix.api.meal.bean.MealBean
import app.order.remote.OrderService
import app.pay.model.PayRequest
import com.minonix.app.elnolix.base.BaseActivity
import app.order.list.PayManager
import ui.order.pay.type.PayType
import app.events2.LearnClassEvents
import com.minonix.app.elnolix.ui.learn.LearnActivity
import com.minonix.app.elnolix.ui.order.MyOrderActivity
import com.minonix.app.elnolix.ui.order.result.PayResultActivity
import com.minonix.app.elnolix.ui.web.WebViewActivity
import com.minonix.app.ui.main.MainActivity
import java.math.BigDecimal

//订单支付
class OrderPayActivity : BaseActivity() {
    /**
     * Registered while the activity is being constructed, so the pay-result callback is in place
     * before onCreate runs.
     */
    init {
        PayManager.instance().observe(this) { isSuccess ->
            onPayResult(isSuccess)
        }
    }

    /**
     * The cast throws if the Intent lacks this extra, so the activity must be opened through
     * start().
     */
    private val mealBean by lazy {
        intent.getSerializableExtra(MEAL_BEAN_EXTRA) as MealBean
    }

    /**
     * The available discount with the largest amount, or null when none is available. It drives
     * both the hint label and whether the discount picker can open.
     */
    private val maxDiscount by lazy {
        mealBean.discounts
            .filter { it.isAvailable }
            .maxByOrNull { it.amount }
    }

    private val agreementDialog by lazy {
        AgreementDialog(this, mealBean.protocolUrl, true)
    }

    /**
     * Only the agreement title inside the sentence is clickable. It opens the same protocol URL
     * that the agreement dialog uses.
     */
    private fun buildProtocolText(): SpannableString {
        val string = "购买此课程表示您已同意《购买协议》"
        return SpannableString(string).makeClickableSpan(string, "《购买协议》") {
            WebViewActivity.start(this, mealBean.protocolUrl)
        }
    }

    /**
     * These stay null until the user picks a discount or submit() succeeds. The retry action
     * depends on payType and payInfo both being set.
     */
    private var selectedDiscount: MealBean.Discount? = null
    private var payType: PayType? = null
    private var payInfo: PayRequest? = null

    /**
     * Pay types other than WeChat and Alipay start no external payment here.
     */
    private fun startPay(payType: PayType, payRequest: PayRequest) {
        when (payType) {
            PayType.wx -> {
                PayManager.payWechat(
                    this,
                    payRequest.appId,
                    payRequest.partnerId,
                    payRequest.prepayId,
                    payRequest.packageValue,
                    payRequest.nonceStr,
                    payRequest.timeStamp,
                    payRequest.sign
                )
            }

            PayType.zfb -> {
                PayManager.payAlipay(this, payRequest.orderInfo)
            }

            else -> {}
        }

    }

    private fun onPayResult(isSuccess: Boolean) {
        PayResultActivity.show(this, isSuccess) { action ->
            when (action) {
                PayResultActivity.ResultAction.order -> {
                    MyOrderActivity.start(this)
                    this@OrderPayActivity.finish()
                }

                // Re-sends the stored request. If submit() never stored one, retry does nothing.
                PayResultActivity.ResultAction.retry -> {
                    val payType = payType
                    val payInfo = payInfo
                    if (payType != null && payInfo != null) {
                        startPay(payType, payInfo)
                    }
                }

                PayResultActivity.ResultAction.home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }

                PayResultActivity.ResultAction.learn -> {
                    startActivity(Intent(this, LearnActivity::class.java))
                    finish()
                }

                else -> {
                    this@OrderPayActivity.finish()
                }
            }

        }
    }

    private fun SpannableString.makeClickableSpan(
        string: String,
        targetString: String,
        onClick: () -> Unit
    ): SpannableString {
        // The target must occur in the string. The span covers its first occurrence, from its
        // start index to the index just past its last character.
        val start = string.indexOf(targetString)
        val end = start + targetString.length
        setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick.invoke()
                }
            },
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return this
    }

    /**
     * Fields from the screen are read when the user taps, so the request uses the currently
     * selected pay type and discount.
     */
    private fun submit() = loadingProgress.launch(this) {
        val mealId = mealBean.mealId
        val totalAmount = mealBean.currentFee
        val payType = findViewById<View>(R.id.v_selectPay)
            .findViewById<PayTypeView>(R.id.payTypeView)
            .type
        val discountId = selectedDiscount?.id
        // If the response has no data, the non-null assertion throws.
        val payInfo = OrderService.payByType(mealId, totalAmount, discountId, payType)
            .data()!!
        LearnClassEvents.postLearnClass()
        // Stored before paying so that a retry from the result screen reuses the exact same
        // request.
        this@OrderPayActivity.payType = payType
        this@OrderPayActivity.payInfo = payInfo
        // When the server says no further payment is needed, no app payment is launched.
        if (payInfo.toPay) {
            startPay(payType, payInfo)
        } else {
            PayManager.dismiss()
        }
    }

    /**
     * Recomputes the discount label, its color and the submit button text from selectedDiscount
     * and the current pay type. It runs on load, after a discount pick and after each pay-type
     * tap.
     */
    private fun updatePriceView() {
        val discountAmount = selectedDiscount?.amount
        // The discount is subtracted and the result is truncated to 2 decimals, so a fee of 99.90
        // with a discount of 10 shows 89.90. With no discount, the fee is shown unchanged.
        val totalPrice = discountAmount?.let {
            (mealBean.currentFee.toBigDecimal() - BigDecimal(it)).setScale(2, BigDecimal.ROUND_DOWN).toString()
        } ?: mealBean.currentFee
        val discountPrice = findViewById<View>(R.id.v_discount).findViewById<TextView>(R.id.tv_discountPrice)
        discountPrice.text =
            if (discountAmount != null) {
                "-¥${discountAmount}"
            } else {
                // With nothing selected, the label shows the best available discount, or a
                // no-discount text when none is available.
                maxDiscount?.let { "最多抵扣¥${it.amount}" } ?: "无可用"
            }
        discountPrice.setTextColor(
            if (discountAmount == null) {
                // One color is used when no discount is applied and another when a discount is
                // applied.
                0xFFCCCCCC.toInt()
            } else {
                0xFFFD694C.toInt()
            }
        )
        val submitButton = findViewById<TextView>(R.id.btn_submit)
        val payType = findViewById<View>(R.id.v_selectPay)
            .findViewById<PayTypeView>(R.id.payTypeView)
            .type
        // Paying with this type shows the coin price, and no discount is applied to it.
        submitButton.text = if (payType == PayType.hxb) {
            "确认支付 惠学币${mealBean.coinPrice}"
        } else {
            "确认支付 ¥$totalPrice"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.order_pay_activity)

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            agreementDialog.show { submit() }
        }

        findViewById<View>(R.id.v_info).run {
            findViewById<TextView>(R.id.tv_label).text = when {
                mealBean.isLecture -> "精讲"
                mealBean.isTopic -> "专题"
                else -> ""
            }
            findViewById<TextView>(R.id.tv_name).text = mealBean.name
            findViewById<TextView>(R.id.tv_price).text = "¥${mealBean.currentFee}"
            findViewById<TextView>(R.id.tv_desc).text = mealBean.description
        }

        findViewById<View>(R.id.v_discount).run {
            findViewById<LinearLayout>(R.id.btn_selectDiscount).setOnClickListener {
                // The picker opens only if at least one discount is available. It receives -1 as
                // the selected id when nothing has been chosen yet.
                if(maxDiscount != null) {
                    SelectDiscountActivity.start(
                        this@OrderPayActivity,
                        mealBean.discounts,
                        selectedDiscount?.id ?: -1
                    ) {
                        selectedDiscount = it
                        updatePriceView()
                    }
                }
            }
            // The whole discount row is hidden when the meal offers no discounts, though its click
            // listener stays set.
            visibility = if (mealBean.hasDiscount) View.VISIBLE else View.GONE
        }

        findViewById<View>(R.id.v_selectPay).run {
            findViewById<PayTypeView>(R.id.payTypeView).run {
                setOnItemClick {
                    updatePriceView()
                }
            }
        }
        findViewById<TextView>(R.id.tv_protocol).run {
            text = buildProtocolText()
            movementMethod = LinkMovementMethod.getInstance()
        }


        findViewById<View>(R.id.v_selectPay).findViewById<PayTypeView>(R.id.payTypeView).run {
            setSupportHXB(mealBean.supportHxb)
        }

        // Fills the price labels once, after the pay-type view has been configured.
        updatePriceView()
    }

    companion object {
        private val MEAL_BEAN_EXTRA = "intent_mealBean"

        /**
         * Puts the MealBean into the Intent under the key that mealBean reads back.
         */
        fun start(context: Context, mealBean: MealBean) {
            val intent = Intent(context, OrderPayActivity::class.java)
            intent.putExtra(MEAL_BEAN_EXTRA, mealBean)
            context.startActivity(intent)
        }
    }
}
