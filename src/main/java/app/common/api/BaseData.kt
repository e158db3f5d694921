/*
 * Gson-mapped response envelope holding a typed payload, status code, message, credit info and a
 * state flag, with derived checks that tell callers how to treat the payload.
 */
package app.common.api

import com.google.gson.annotations.SerializedName

data class BaseData<T>(
    /**
     * 响应业务状态码
     */
    @SerializedName("code")
    var code: Int = 0,

    /**
     * 响应消息体
     */
    @SerializedName("data")
    var data: T? = null,
    /**
     * 信用分
     */
    @SerializedName("creditData")
    var creditData: CreditData = CreditData(),

    /**
     * 响应消息
     */
    @SerializedName(value = "message", alternate = ["desc", "messge"])
    var msg: String = ""
) {

    @SerializedName("state")
    var state = false
    class CreditData(){
        @SerializedName("creditSum")
        var creditSum:String = ""
        @SerializedName("creditMark")
        var creditMark:String = ""
    }
    /**
     * 响应业务状态
     */
    val isReLogin get() = code == 10002
    /**
     * Success holds when code is 10000 or state is true, so state alone marks success whatever the
     * code.
     */
    val isSuccess get() = code == 10000 || state

}
