/*
 * Gson model of one order, as the order list and order info calls return it; a key missing from
 * the JSON leaves its field at the default.
 */
package app.order.model

import com.google.gson.annotations.SerializedName

class Order {
    @SerializedName("orderId")
    var orderId = 0

    @SerializedName("orderNo")
    var orderNo = ""

    /** 0 待付款, 1 已完成, 2 已取消, 3 已评价 */
    @SerializedName("state")
    var state = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("desc")
    var desc = ""

    @SerializedName("imageUrl")
    var imageUrl = ""

    /**
     * The price is held as the server's text, not as a number.
     */
    @SerializedName("price")
    var price = "0"

    /** alipay/wechatpay/creditpay */
    @SerializedName("payType")
    var payType = ""

    @SerializedName("productId")
    var productId = 0

    @SerializedName("agreement")
    var agreement = ""

    @SerializedName("integral")
    var integral = 0

    @SerializedName("createTime")
    var createTime = ""

    @SerializedName("payTime")
    var payTime = ""
}
