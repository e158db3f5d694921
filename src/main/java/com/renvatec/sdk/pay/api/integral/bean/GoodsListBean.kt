/*
 * creditSum is read into integral, and goods starts as an empty list.
 */
package com.renvatec.sdk.pay.api.integral.bean

import com.google.gson.annotations.SerializedName

/** 积分商城首页 */
class GoodsListBean {
    @SerializedName("creditSum")
    var integral = 0

    @SerializedName("goods")
    var goods: List<GoodsBean> = emptyList()
}
