/*
 * Runs a checkout screen for a set of courses. Course ids, names, prices and other values come
 * from launch extras, and the screen shows the summed price and offers two payment channels.
 * Submitting goes through the agreement dialog, asks OrderService for payment parameters, builds
 * channel-specific pay info and hands it to PayDispatcher2. Its callback fetches a credit figure
 * and opens PayResultActivity, whose returned status decides whether to go to MainActivity, pay
 * again or close.
 */
package com.minonix.app.ui.order.pay

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.base.app.common.api.baseData
import com.base.app.common.api.data
import com.base.app.common.dialog.launchWithLoading
import app.window.BaseActivity
import app.order.OrderService
import com.base.app.feature.order.pay.AgreementDialog
import com.app.pay.AlipayPayInfo
import com.app.pay.ObserverHolder
import com.app.pay.PayDispatcher2
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import com.minonix.app.ui.main.MainActivity
import com.minonix.app.ui.order.pay.result.PayResultActivity
import kotlinx.android.synthetic.main.hxsdk_pay_order_pay_activity.*
import kotlinx.android.synthetic.main.hxsdk_pay_order_pay_activity.view.*
import kotlinx.coroutines.Job
import java.math.BigDecimal
import java.math.RoundingMode

class OrderPayActivity : BaseActivity() {

	/**
	 * Every assignment restyles both channel buttons and their check icons, so the highlighted
	 * channel always follows this value.
	 */
	private var payType = PayType.wx
		set(value) {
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

	/**
	 * Missing extras fall back to 0, empty arrays or an empty string rather than failing.
	 */
	private val mealId by lazy { intent.getIntExtra(KEY_MEAL_ID, 0) }
	private val type by lazy { intent.getIntExtra(KEY_TYPE, 0) }
	private val courseHour by lazy { intent.getIntExtra(KEY_COURSE_HOUR, 0) }
	private val nameList by lazy { intent.getStringArrayExtra(KEY_NAME_LIST) ?: arrayOf() }
	private val courseIdList by lazy { intent.getIntArrayExtra(KEY_COURSE_ID_LIST) ?: intArrayOf() }
	private val priceList by lazy { intent.getStringArrayExtra(KEY_PRICE_LIST) ?: arrayOf() }
	private val protocolFile by lazy { intent.getStringExtra(KEY_PROTOCOL_FILE) ?: "" }

	private val agreementDialog by lazy { AgreementDialog(this, protocolFile, true) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hxsdk_pay_order_pay_activity)

		v_payment.btn_wxPay.setOnClickListener { payType = PayType.wx }
		v_payment.btn_zfbPay.setOnClickListener { payType = PayType.zfb }
		// Assigned after setContentView so the setter can paint the default selection on views
		// that now exist.
		payType = PayType.wx

		v_payment.btn_agreement.setOnClickListener { WebViewActivity.launchService(this, protocolFile) }

		btn_submit.setOnClickListener {
			// submit runs only through the dialog's confirm callback.
			agreementDialog.confirm { submit() }
		}

		v_course.tv_courseName.text = nameList.joinToString(",")
		v_course.tv_courseHour.text = courseHour.toString()
		// Prices are summed exactly, truncated to two places, then trailing zeros are dropped. For
		// example, "19.999" plus "0.5" gives 20.499, which shows as "20.49", while "10.00" plus
		// "5" shows as "15". A non-numeric price string throws here.
		v_course.tv_price.text = priceList.map { BigDecimal(it) }.fold(BigDecimal.ZERO) { r, b -> r.add(b) }.setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
	}

	/**
	 * The request sends null courses when the id list is empty. It sends the total without
	 * stripping zeros, so the 15 example above is sent as "15.00".
	 */
	private fun submit(): Job = scope().launchWithLoading(this) {
		OrderService.pay(if (courseIdList.isEmpty()) null else courseIdList.joinToString(",")/*课程*/,
			priceList.map { BigDecimal(it) }.fold(BigDecimal.ZERO) { r, b -> r.add(b) }.setScale(2, RoundingMode.DOWN).toString()/*总金额*/,
			mealId,
			when (payType) { PayType.wx -> "wechatpay" ; PayType.zfb -> "alipay" },
			type).data().let {
			// WeChat-style parameters and the Alipay order string come from the same response
			// object, and the current payType picks which ones are used.
			val payInfo = when (payType) {
				PayType.wx -> ObserverHolder(it.appId, it.partnerId, it.prepayId, it.packageValue, it.nonceStr, it.timeStamp, it.sign)
				PayType.zfb -> AlipayPayInfo(it.orderInfo)
			}
			PayDispatcher2.dispatch(this@OrderPayActivity, payInfo) { isSuccess ->
				payResult(isSuccess, it.orderId)
			}
		}
	}

	private fun payResult(isSuccess: Boolean, orderId: Int) {
		scope().launchWithLoading(this) {
			// Any failure while fetching or parsing the credit, such as a non-numeric value, is
			// logged and treated as 0.
			val credit = try { Integer.parseInt(OrderService.checkCredit(orderId).baseData().creditData.credit) } catch (e: Exception) {e.printStackTrace(); 0}
			PayResultActivity.start(this@OrderPayActivity, isSuccess, credit) {
				when(it) {
					PayResultActivity.Status.SHARE -> {
						startActivity(Intent(this@OrderPayActivity, MainActivity::class.java))
						finish()
					}
					// Calls submit again with the same extras and the current channel, skipping
					// the agreement dialog this time.
					PayResultActivity.Status.CONTINUE_BUY -> submit()
					else -> finish()
				}
			}
		}
	}

	private enum class PayType {
		wx,
		zfb,
	}

	companion object {
		private const val KEY_MEAL_ID = "intent_mealId"
		private const val KEY_TYPE = "intent_type"
		private const val KEY_NAME_LIST = "intent_nameList"
		private const val KEY_COURSE_ID_LIST = "intent_courseIdList"
		private const val KEY_PRICE_LIST = "intent_priceList"
		private const val KEY_PROTOCOL_FILE = "intent_protocolFile"
		private const val KEY_COURSE_HOUR = "intent_courseHour"
		/**
		 * Lists are converted to arrays to fit the intent extras read by the lazy fields above;
		 * type defaults to 0.
		 */
		fun start(context: Context, mealId: Int, courseIdList: List<Int>, priceList: List<String>, nameList: List<String>, courseHour: Int, protocolFile: String, type: Int = 0) {
			context.startActivity(Intent(context, OrderPayActivity::class.java).apply {
				putExtra(KEY_MEAL_ID, mealId)
				putExtra(KEY_NAME_LIST, nameList.toTypedArray())
				putExtra(KEY_COURSE_ID_LIST, courseIdList.toIntArray())
				putExtra(KEY_PRICE_LIST, priceList.toTypedArray())
				putExtra(KEY_PROTOCOL_FILE, protocolFile)
				putExtra(KEY_COURSE_HOUR, courseHour)
				putExtra(KEY_TYPE, type)
			})
		}
	}
}
