/*
 * Generic response envelope that Gson fills from JSON, exposing success and re-login checks
 * derived from code and state.
 */
package app.api.response

import com.google.gson.annotations.SerializedName

data class BaseData<T>(
    @SerializedName("code") var code: Int = 0,
    @SerializedName("data") var data: T? = null,
    @SerializedName(value = "message", alternate = ["desc", "messge"])
    var msg: String = ""
) {

    //状态,true成功，false失败
    @SerializedName("state")
    var state: Boolean = false

    /**
     * Either code 10000 or a true state counts as success.
     */
    val isSuccess: Boolean
        get() = code == 10000 || state

    val isReLogin: Boolean
        get() = code == 10002
}
