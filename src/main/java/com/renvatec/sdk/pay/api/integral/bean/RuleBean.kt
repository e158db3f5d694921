/*
 * rules() returns a list of these, one text per rule.
 */
package com.renvatec.sdk.pay.api.integral.bean

import com.google.gson.annotations.SerializedName

/** 积分规则 */
class RuleBean {
    @SerializedName("content")
    var content = ""
}
