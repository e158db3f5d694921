// Stand-in for the payment SDKs (WeChat Pay, Alipay), which no registry serves: no payment is
// ever made, so every payment answers unpaid.
package com.renvatec.sdk.pay

import android.app.Activity
import android.content.Intent

/** What the server returned to start a payment with one channel. */
sealed class PayDto

data class WXPayDto(
    val appid: String,
    val noncestr: String,
    val partnerid: String,
    val prepayid: String,
    val timestamp: String,
    val sign: String,
    val packageValue: String
) : PayDto()

data class AliPayDto(val orderText: String) : PayDto()

object PayManager {
    private var paid = false

    /** Hands the order to the channel's app; here the channel always answers unpaid. */
    fun pay(activity: Activity, dto: PayDto, callback: (isSuccess: Boolean) -> Unit) {
        activity.runOnUiThread { callback(paid) }
    }

    /** Opens the user's order list. */
    fun showOrders(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, "com.minonix.app.ui.order.list.OrderListActivity"))
    }
}
