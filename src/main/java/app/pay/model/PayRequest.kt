/*
 * Payment request mapped by Gson: the channel arrives under payType or payChannal, next to order
 * data and signed payment parameters, and the flags below derive the channel from it.
 */
package app.pay.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PayRequest : Serializable {
    @SerializedName("topay")
    var topay = false

    /**
     *  alipay/wechatpay/creditpay
     */
    @SerializedName("payType", alternate = ["payChannal"])
    var payType = ""

    @SerializedName("orderId")
    val orderId: Int = 0

    @SerializedName("orderInfo")
    val orderInfo: String = ""

    @SerializedName("appid")
    val appId: String = ""

    @SerializedName("partnerid")
    val partnerId: String = ""

    @SerializedName("prepayid")
    val prepayId: String = ""

    @SerializedName("package")
    val packageValue: String = ""

    @SerializedName("noncestr")
    val nonceStr: String = ""

    @SerializedName("timestamp")
    val timeStamp: String = ""

    @SerializedName("sign")
    val sign: String = ""

    /**
     * Comparisons are exact and case-sensitive, so an empty or unknown payType leaves all three
     * flags false.
     */
    val isCreditPay get() = payType == "creditpay"
    val isAlipay get() = payType == "alipay"
    val isWechatPay get() = payType == "wechatpay"
}
