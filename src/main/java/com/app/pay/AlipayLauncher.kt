/*
 * Runs an Alipay payment, then reports success or failure on the main thread through logging and
 * an optional callback.
 */
package com.app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.app.pay.livedata.BaseLogger

object AlipayLauncher {

    fun pay(activity: Activity, alipayInfo: AlipayInfo, callback: ((Boolean) -> Unit)? = null) {
        // payV2 is a blocking call, so it runs on its own thread, and the result is posted back to
        // the main looper.
        Thread {
            val payTask = PayTask(activity)
            val result = payTask.payV2(alipayInfo.info, true)

            Handler(Looper.getMainLooper()).post {
                if (result["resultStatus"] == "9000") {
                    // 支付成功
                    BaseLogger.logSuccess()
                    callback?.invoke(true)
                } else {
                    // 其他状态值则为支付失败
                    BaseLogger.logFailure()
                    callback?.invoke(false)
                }
            }
        }.start()
    }
}
