/*
 * Serializable Gson model of an order on the payment side, in which title, payAmount and
 * orderState read the mealName, price and state keys.
 */
package app.pay.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Order : Serializable {
    @SerializedName("orderId")
    var orderId = 0

    @SerializedName("orderNo")
    var orderNo = ""

    @SerializedName("mealName")
    var title = ""

    @SerializedName("imageUrl")
    var imageUrl = ""

    /** alipay/wechatpay/creditpay */
    @SerializedName("payType")
    var payType = ""

    @SerializedName("price")
    var payAmount = ""

    @SerializedName("creditPrice")
    var creditPrice = ""

    /** 0 待支付, 1 已支付, 2 已取消, 3 已评价, 4 已失效 */
    @SerializedName("state")
    var orderState = 0

    /** 订单所得积分 */
    @SerializedName("score")
    var score = ""

    /**
     * OrderState names only states 0 to 2, so states 3 and 4 match none of its entries.
     */
    enum class OrderState(val value: Int) { notPay(0), finish(1), cancel(2) }
}
