/*
 * Shows the outcome of a payment and reports which follow-up the user picked. start launches the
 * screen with a success flag and hands the returned action to its callback. onCreate reads the
 * flag and fills the views through showResult. Each of the two buttons stores an action in the
 * result and closes the screen.
 */
package com.minonix.app.elnolix.ui.order.result

import a.p.a.c
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.activity.startActivityForResult
import app.ui.base.BaseActivity
import com.minonix.app.R

class PayResultActivity : BaseActivity() {

    companion object {
        private const val EXTRA_IS_SUCCESS = "intent_isSuccess"
        private const val EXTRA_ACTION = "intent_action"

        fun start(activity: c, isSuccess: Boolean, callback: (action: ResultAction?) -> Unit) {
            val intent = Intent(activity, PayResultActivity::class.java)
            intent.putExtra(EXTRA_IS_SUCCESS, isSuccess)
            activity.startActivityForResult(intent) {
                // The callback gets null when the result carries no intent or no ResultAction
                // under this key.
                val action = it.data?.getSerializableExtra(EXTRA_ACTION) as? ResultAction
                callback(action)
            }
        }
    }

    /**
     * Read once on first use; an intent without the flag counts as a failed payment.
     */
    private val isSuccess by lazy { intent.getBooleanExtra(EXTRA_IS_SUCCESS, false) }

    enum class ResultAction {
        order, retry, home, learn
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_pay_result_activity)
        // Fills the views in the success state first; the call at the end of onCreate then
        // replaces them with the real state.
        showResult(true)

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Both buttons report RESULT_OK, and the action sent depends only on the flag. For
            // example, after a failed payment this button sends retry and the cancel button sends
            // home.
            val action = if (isSuccess) ResultAction.order else ResultAction.retry
            val intent = Intent()
            intent.putExtra(EXTRA_ACTION, action)
            setResult(RESULT_OK, intent)
            finish()
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            val action = if (isSuccess) ResultAction.learn else ResultAction.home
            val intent = Intent()
            intent.putExtra(EXTRA_ACTION, action)
            setResult(RESULT_OK, intent)
            finish()
        }

        showResult(isSuccess)
    }

    private fun showResult(isSuccess: Boolean) {
        findViewById<ImageView>(R.id.iv_logo).setImageResource(
                if (isSuccess) R.drawable.order_pay_result_activity_success
                else R.drawable.order_pay_result_activity_fail
        )
        findViewById<TextView>(R.id.tv_title).text = if (isSuccess) "支付成功" else "支付失败"
        findViewById<TextView>(R.id.tv_desc).text =
                if (isSuccess) "可到“我的”-“我的订单”中查看订单详情" else "支付遇到问题，请重新支付。"
        findViewById<TextView>(R.id.btn_ok).text = if (isSuccess) "查看订单" else "继续支付"
        findViewById<TextView>(R.id.btn_cancel).text = if (isSuccess) "去学习" else "返回首页"
    }

}
