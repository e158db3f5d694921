/*
 * Holds one mall item. The JSON keys imageUrl and creditCost are read into the Kotlin fields image
 * and price.
 */
package com.renvatec.sdk.pay.api.integral.bean

import com.google.gson.annotations.SerializedName

class GoodsBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("imageUrl")
    var image = ""

    /** 单价（积分） */
    @SerializedName("creditCost")
    var price = 0

    @SerializedName("stock")
    var stock = 0

    @SerializedName("desc")
    var desc = ""

    /** 介绍图片 */
    @SerializedName("introduce")
    var introduce: List<String> = emptyList()
}
