/*
 * Routes a payment to the launcher matching the concrete PayInfo subtype and passes the callback
 * through unchanged.
 */
package com.app.pay

import android.app.Activity

object PayDispatcher {

    fun pay(activity: Activity, payInfo: PayInfo, callback: (Boolean) -> Unit) {
        when (payInfo) {
            is OrderPayInfo -> OrderPayLauncher.pay(activity, payInfo, callback)
            is AlipayInfo -> AlipayLauncher.pay(activity, payInfo, callback)
        }
    }
}
