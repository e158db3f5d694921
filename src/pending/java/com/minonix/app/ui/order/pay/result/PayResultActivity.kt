/*
 * Shows the outcome of a payment and reports the user's choice back to whoever opened it.
 * Launcher.start puts the success flag and credit into the intent and launches through
 * startActivityWithCallback. onCreate reads those extras and fills in the icon, texts and buttons.
 * Either button then returns a ResultAction in the result intent. The callback reads the action
 * back and receives null when no action extra is present.
 */
package com.minonix.app.ui.order.pay.result

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.activityresult.startActivityWithCallback
import app.ui.base.BaseActivity
import com.minonix.app.R

class PayResultActivity : BaseActivity() {

    /**
     * Both values are read lazily from the launching intent on first use. They fall back to false
     * and 0 when the extra is absent.
     */
    private val isSuccess: Boolean by lazy { intent.getBooleanExtra(EXTRA_IS_SUCCESS, false) }
    private val credit: Int by lazy { intent.getIntExtra(EXTRA_CREDIT, 0) }

    /**
     * 支付结果回调
     */
    enum class ResultAction {
        /** 查看订单 */
        order,

        /** 重新支付 */
        retry,

        /** 返回首页 */
        home
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_pay_result_activity)

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Inside apply, this is the Intent passed to setResult. finish() resolves to the
            // activity, because Intent has no such method.
            Intent().apply {
                // The same button means different things by outcome: order after success, retry
                // after failure. Both buttons use RESULT_OK, so the action is what tells them
                // apart.
                putExtra(EXTRA_ACTION, if (isSuccess) ResultAction.order else ResultAction.retry)
                setResult(RESULT_OK, this)
                finish()
            }
        }

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            Intent().apply {
                putExtra(EXTRA_ACTION, ResultAction.home)
                setResult(RESULT_OK, this)
                finish()
            }
        }

        showResult(isSuccess)
    }

    private fun showResult(success: Boolean) {
        findViewById<ImageView>(R.id.iv_logo).setImageResource(if (success) R.drawable.hxsdk_pay_order_pay_result_activity_success else R.drawable.hxsdk_pay_order_pay_result_activity_fail)
        findViewById<TextView>(R.id.tv_title).text = if (success) "支付成功" else "支付失败"
        findViewById<TextView>(R.id.tv_desc).text = if (success) "可到“我的”-“我的订单”中查看订单详情" else "支付遇到问题，请重新支付。"
        findViewById<TextView>(R.id.btn_ok).text = if (success) "查看订单" else "继续支付"
        findViewById<TextView>(R.id.btn_cancel).text = "返回首页"

        // Only a credit of exactly zero blanks this text. Any other value, including a negative
        // one such as -5, is shown with the suffix.
        findViewById<TextView>(R.id.tv_integral).text = if (credit != 0) "${credit}积分" else ""
    }

    companion object Launcher {
        private const val EXTRA_IS_SUCCESS = "intent_isSuccess"
        private const val EXTRA_CREDIT = "intent_credit"
        private const val EXTRA_ACTION = "intent_action"

        /**
         * 开启支付结果页
         *
         * @param activity 上下文
         * @param isSuccess 是否支付成功
         * @param credit 积分数
         */
        fun start(activity: FragmentActivity, isSuccess: Boolean, credit: Int, callback: (action: ResultAction?) -> Unit) {
            activity.startActivityWithCallback(Intent(activity, PayResultActivity::class.java).apply {
                putExtra(EXTRA_IS_SUCCESS, isSuccess)
                putExtra(EXTRA_CREDIT, credit)
            }) {
                // The safe cast yields null when there is no data or the extra is not a
                // ResultAction. An example is a result finished without either button.
                val action = it.data?.getSerializableExtra(EXTRA_ACTION) as? ResultAction
                callback(action)
            }
        }
    }
}
