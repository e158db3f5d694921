/*
 * Shows the exchange confirmation for the goods named in the extras that start() puts in. On open
 * it loads the balance and default address with toExchange. The button sends the exchange for
 * price times count, posts the goods id on EventBusHelper, shows a toast and closes. delivery is
 * set only by that load, so pressing the button before the load finishes sends no deliveryId.
 */
package com.renvatec.sdk.pay.ui.integral.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.common.api.data
import app.common.api.dataOrNull
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import com.renvatec.sdk.pay.api.integral.bean.ExchangeInfoBean
import com.renvatec.sdk.pay.event.EventBusHelper

/**
 * 积分兑换确认
 */
class ExchangeActivity : BaseActivity() {

	companion object {
		const val EXTRA_ID = "intent_id"
		const val EXTRA_NAME = "intent_name"
		const val EXTRA_NUM = "intent_num"
		const val EXTRA_PRICE = "intent_price"

		fun start(context: Context, id: Int, name: String, num: Int, price: Int) {
			val intent = Intent(context, ExchangeActivity::class.java)
			intent.putExtra(EXTRA_ID, id)
			intent.putExtra(EXTRA_NAME, name)
			intent.putExtra(EXTRA_NUM, num)
			intent.putExtra(EXTRA_PRICE, price)
			context.startActivity(intent)
		}
	}

	/**
	 * A missing extra reads as 0.
	 */
	private val id by lazy { intent.getIntExtra(EXTRA_ID, 0) }
	private val num by lazy { intent.getIntExtra(EXTRA_NUM, 0) }
	private val price by lazy { intent.getIntExtra(EXTRA_PRICE, 0) }
	private var delivery: ExchangeInfoBean.Delivery? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hxsdk_pay_integral_exchange_activity)

		findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra(EXTRA_NAME)
		findViewById<TextView>(R.id.tv_num).text = "x$num"
		// With a price of 50 and a count of 3, this shows "150积分".
		findViewById<TextView>(R.id.tv_total).text = "${price * num}积分"

		findViewById<TextView>(R.id.btn_exchange).setOnClickListener {
			loadingDialog.launchWithLoading(this) {
				IntegralApi.exchange(id, price * num, num, delivery?.id).dataOrNull()
				// The id tells listeners which goods were exchanged.
				EventBusHelper.getBUS().postEvent(id)
				showShortToast("兑换成功")
				finish()
			}
		}

		loadingDialog.launchWithLoading(this) {
			val info = IntegralApi.toExchange(id).data()
			delivery = info.delivery
			findViewById<TextView>(R.id.tv_creditSum).text = "${info.creditSum}积分"
			// Name and phone go on the first line and the joined address on the second, and the
			// line is empty when there is no address.
			findViewById<TextView>(R.id.tv_address).text = info.delivery?.run { "$name $phone\n$province$city$area$address" } ?: ""
		}
	}
}
