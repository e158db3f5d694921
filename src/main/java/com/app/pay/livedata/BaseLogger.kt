/*
 * Writes fixed info-level lines under the Pay tag for payment results.
 */
package com.app.pay.livedata

import android.util.Log

object BaseLogger {
    private const val TAG = "Pay"

    fun logSuccess() {
        Log.i(TAG, "alipay success")
    }

    fun logFailure() {
        Log.i(TAG, "alipay failure")
    }
}
