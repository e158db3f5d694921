/*
 * Shows the outcome of a payment and reports the user's next step back to the caller. The caller
 * uses open, which puts the success flag and credit into the intent and starts this screen with a
 * result callback. onCreate reads those extras lazily, sets the image and texts to match, and
 * wires two buttons. Each button stores a ResultAction under EXTRA_ACTION in the result intent and
 * finishes. open's callback then casts that extra back and passes null when no usable action came
 * back.
 */
package com.renvatec.sdk.pay.ui.order.pay.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.activityresult.IntentCallback
import app.activityresult.startActivityWithCallback
import app.ui.base.BaseActivity
import com.renvatec.sdk.pay.R

class PayResultActivity : BaseActivity() {

    /**
     * The next step the user picked. Enums are Serializable, so it travels in the result intent
     * and open reads it back with getSerializableExtra.
     */
    enum class ResultAction {
        order,//详情
        retry,//继续支付
        home//首页
    }

    companion object {
        const val EXTRA_IS_SUCCESS = "intent_isSuccess"
        const val EXTRA_CREDIT = "intent_credit"
        const val EXTRA_ACTION = "intent_action"

        /**
         * callback receives null when the result has no data, or when its EXTRA_ACTION extra is
         * not a ResultAction.
         */
        fun open(activity: FragmentActivity, isSuccess: Boolean, credit: Int, callback: (action: ResultAction?) -> Unit) {
            val intent = Intent(activity, PayResultActivity::class.java)
            intent.putExtra(Companion.EXTRA_IS_SUCCESS, isSuccess)
            intent.putExtra(Companion.EXTRA_CREDIT, credit)
            activity.startActivityWithCallback(intent) { result: IntentCallback.Result ->
                callback(result.data?.getSerializableExtra(EXTRA_ACTION) as? ResultAction)
            }
        }
    }

    /**
     * Lazy, so the intent is read on first use rather than at construction. A missing extra gives
     * false, which renders the failure state.
     */
    private val isSuccess by lazy { intent.getBooleanExtra(EXTRA_IS_SUCCESS, false) }
    /**
     * A missing credit extra gives 0, which renderResult treats as no points to show.
     */
    private val credit by lazy { intent.getIntExtra(EXTRA_CREDIT, 0) }

    private fun renderResult(isSuccess: Boolean) {
        findViewById<ImageView>(R.id.iv_logo).setImageResource(if (isSuccess) R.drawable.hxsdk_pay_order_pay_result_activity_success else R.drawable.hxsdk_pay_order_pay_result_activity_fail)
        findViewById<TextView>(R.id.tv_title).text = if (isSuccess) "支付成功" else "支付失败"
        findViewById<TextView>(R.id.tv_desc).text = if (isSuccess) "可到“我的”-“我的订单”中查看订单详情" else "支付遇到问题，请重新支付。"
        findViewById<TextView>(R.id.btn_ok).text = if (isSuccess) "查看订单" else "继续支付"
        findViewById<TextView>(R.id.btn_cancel).text = "返回首页"
        // The points line is empty for zero credit. For example, credit 50 shows "50积分".
        findViewById<TextView>(R.id.tv_integral).text = if (credit != 0) "$credit" + "积分" else ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_pay_result_activity)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            val intent = Intent()
            // The same button maps to order after success and to retry after failure.
            intent.putExtra(EXTRA_ACTION, if (isSuccess) ResultAction.order else ResultAction.retry)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            val intent = Intent()
            intent.putExtra(Companion.EXTRA_ACTION, ResultAction.home)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        renderResult(isSuccess)
    }
}
