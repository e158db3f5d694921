/*
 * Copies an order's payment fields into a WXPayDto for PayManager.pay, which receives the caller's
 * Boolean callback.
 */
package com.app.pay

import android.app.Activity
import com.renvatec.sdk.pay.PayManager
import com.renvatec.sdk.pay.WXPayDto

object OrderPayLauncher {

    fun pay(activity: Activity, info: OrderPayInfo, callback: (Boolean) -> Unit) {
        PayManager.pay(activity, WXPayDto(info.appId, info.nonceStr, info.partnerId, info.prepayId, info.timeStamp, info.sign, info.packageValue), callback)
    }
}
