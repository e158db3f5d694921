/*
 * Holds the toExchange response. delivery is null when no address comes back, and ExchangeActivity
 * then shows an empty address and sends no deliveryId.
 */
package com.renvatec.sdk.pay.api.integral.bean

import com.google.gson.annotations.SerializedName

class ExchangeInfoBean {
    @SerializedName("creditSum")
    var creditSum = 0

    @SerializedName("delivery")
    var delivery: Delivery? = null

    class Delivery {
        @SerializedName("id")
        var id = 0

        @SerializedName("name")
        var name = ""

        @SerializedName("phone")
        var phone = ""

        @SerializedName("province")
        var province = ""

        @SerializedName("city")
        var city = ""

        @SerializedName("area")
        var area = ""

        @SerializedName("address")
        var address = ""
    }
}
