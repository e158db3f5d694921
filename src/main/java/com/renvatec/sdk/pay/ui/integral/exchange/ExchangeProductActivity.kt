/*
 * Shows one points-exchange goods item, looked up by the id in the launch Intent, and lets the
 * user choose a quantity before opening the exchange screen. loadData fetches the detail inside
 * the NetworkStateView's launch, stores it in goodsBean and fills the views. Both the quantity
 * buttons and the exchange button read the btn_num text and check it against goodsBean.stock, so
 * they rely on loadData having replaced the default GoodsBean.
 */
package com.renvatec.sdk.pay.ui.integral.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.api.data
import app.image.loadUrlPlaceholder
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import app.common.UserSession.SessionManager
import com.minonix.app.ui.account.login.LoginActivity
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import com.renvatec.sdk.pay.api.integral.bean.GoodsBean
import com.renvatec.sdk.pay.event.EventBusHelper
import com.renvatec.sdk.pay.ui.product.detail.IntroduceView
import kotlinx.coroutines.Job

/**
 * 积分兑换商品
 */
class ExchangeProductActivity : BaseActivity() {

	companion object {
		const val EXTRA_ID = "intent_id"

		fun start(context: Context, id: Int) {
			val intent = Intent(context, ExchangeProductActivity::class.java)
			intent.putExtra(EXTRA_ID, id)
			context.startActivity(intent)
		}
	}

	/**
	 * If the extra is missing, the id is 0.
	 */
	private val id: Int by lazy { intent.getIntExtra(EXTRA_ID, 0) }
	private var goodsBean: GoodsBean = GoodsBean()

	/**
	 * Each event on the bus reloads the detail, which also resets the quantity.
	 */
	init {
		EventBusHelper.getBUS().observe(this) {
			loadData()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hxsdk_pay_integral_exchange_product_activity)

		findViewById<TextView>(R.id.btn_exchange).setOnClickListener {
			if (!SessionManager.isLoggedIn()) {
				LoginActivity.start(this)
				return@setOnClickListener
			}
			// Stock is checked before quantity, so a sold-out item never opens ExchangeActivity.
			if (goodsBean.stock <= 0) {
				showShortToast("该商品已兑换完了")
				return@setOnClickListener
			}
			// The quantity is read back from the btn_num text, which loadData and
			// quantityClickListener set to digits.
			val num = findViewById<TextView>(R.id.btn_num).text.toString().toInt()
			if (num <= 0) {
				showShortToast("请选择兑换数量")
				return@setOnClickListener
			}
			ExchangeActivity.start(this, id, goodsBean.name, num, goodsBean.price)
		}
		findViewById<ImageView>(R.id.btn_sub).setOnClickListener(quantityClickListener)
		findViewById<ImageView>(R.id.btn_add).setOnClickListener(quantityClickListener)

		loadData()
	}

	private fun loadData(): Job {
		return findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
			goodsBean = IntegralApi.getGoodsDetail(id).data()
			goodsBean.let {
				findViewById<ImageView>(R.id.iv_image).loadUrlPlaceholder(it.image, R.drawable.hx_sdk_default_image)
				findViewById<TextView>(R.id.tv_name).text = it.name
				findViewById<TextView>(R.id.tv_price).text = it.price.toString()
				findViewById<TextView>(R.id.tv_repertory).text = "库存：${it.stock}"
				findViewById<IntroduceView>(R.id.introduceView).setData(it.introduce)
				findViewById<TextView>(R.id.tv_desc).text = it.desc

				// A sold-out item starts at 0, so the exchange button's num check rejects it.
				findViewById<TextView>(R.id.btn_num).text = if (it.stock <= 0) "0" else "1"
			}
		}
	}

	private val quantityClickListener = View.OnClickListener {
		var quantity = findViewById<TextView>(R.id.btn_num).text.toString().toInt()

		// The clicked view is matched against the two buttons. Any other view leaves the quantity
		// unchanged.
		when (it) {
			findViewById<ImageView>(R.id.btn_sub) -> {
				--quantity
			}
			findViewById<ImageView>(R.id.btn_add) -> {
				++quantity
			}
		}

		// For example, with stock 3 and quantity 3, pressing add gives 4, which is clamped to 3.
		// Pressing sub at 0 gives -1, which becomes 0.
		quantity = quantity.coerceAtLeast(0).coerceAtMost(goodsBean.stock)
		findViewById<TextView>(R.id.btn_num).text = quantity.toString()
	}
}
