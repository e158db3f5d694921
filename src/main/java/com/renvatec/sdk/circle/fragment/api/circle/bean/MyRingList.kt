package com.renvatec.sdk.circle.fragment.api.circle.bean

import app.ring.model.MyRingBean
import com.google.gson.annotations.SerializedName

/** The circles of a user. */
class MyRingList {
    @SerializedName("rings")
    var list: ArrayList<MyRingBean> = ArrayList()
}
