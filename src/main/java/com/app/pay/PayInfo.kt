/*
 * Sealed payment descriptions: either a prebuilt Alipay order string or a set of signed order
 * fields for OrderPayLauncher.
 */
package com.app.pay

sealed class PayInfo

class AlipayInfo(val info: String) : PayInfo()

class OrderPayInfo(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String
) : PayInfo()
