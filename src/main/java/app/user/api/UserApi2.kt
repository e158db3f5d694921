/*
 * Declares the app's account and user HTTP calls for Retrofit: profile, sign-in, nickname,
 * password reset, password and SMS-code login, logout, push-token upload, user center, delivery
 * addresses and avatar upload. Each method returns a Call typed as BaseData around its payload,
 * and nothing is sent until the caller executes or enqueues that Call. Every path is a full URL,
 * which Retrofit uses in place of any base URL. Kotlin default arguments are filled in by the
 * caller before Retrofit sees them, so every declared field is always sent.
 */
package app.user.api

import app.api.response.BaseData
import app.account.api.model.Delivery as DeliveryAddress
import app.account.api.model.LoginResult
import app.account.api.model.MyCenter as UserCenter
import app.user.profile.UserProfile as UserInfo
import app.util.channel.ChannelUtils
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserApi2 {

    /**
     * Takes no parameters, so Retrofit sends this POST with an empty body and no form fields, as
     * it also does for userSign, logout, getUserCenter, getDeliveryList and getDefaultDelivery.
     */
    @POST("https://crm.example/tdvcapi//userinfo")
    fun getUserInfo(): Call<BaseData<UserInfo>>

    @POST("https://crm.example/tdvcapi//userSign")
    fun userSign(): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//modifyNickname")
    fun modifyNickname(@Field("nickname") nickname: String): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//smscodeForForgetPassword")
    fun sendForgetPasswordSmsCode(@Field("phone") phone: String): Call<BaseData<Any>>

    /**
     * againPassword defaults to password, so a call that passes only one password sends the same
     * value in both fields, while an explicit different value is sent unchanged with no check
     * here.
     */
    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//forgetPassword")
    fun forgetPassword(
        @Field("phone") phone: String,
        @Field("smscode") smscode: String,
        @Field("password") password: String,
        @Field("againPassword") againPassword: String = password
    ): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//smscodeForQuickLogin")
    fun sendQuickLoginSmsCode(@Field("phone") phone: String): Call<BaseData<Any>>

    /**
     * If omitted, type is sent as 1 and client as "app", the same defaults quickLogin uses.
     */
    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//login")
    fun login(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("umengToken") umengToken: String,
        @Field("type") type: Int = 1,
        @Field("client") client: String = "app"
    ): Call<BaseData<LoginResult>>

    /**
     * Kotlin evaluates ChannelUtils.getChannelId() again on each call that omits channalId, so it is
     * read at request time, not once. The field keys are sent exactly as written, including
     * "channalId".
     */
    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//quicklogin")
    fun quickLogin(
        @Field("phone") phone: String,
        @Field("smscode") smscode: String,
        @Field("umengToken") umengToken: String,
        @Field("type") type: Int = 1,
        @Field("channalId") channalId: String = ChannelUtils.getChannelId(),
        @Field("client") client: String = "app"
    ): Call<BaseData<LoginResult>>

    @POST("https://crm.example/tdvcapi//logout")
    fun logout(): Call<BaseData<Any>>

    /**
     * type defaults to 1 here as well, so a call with only the token sends type=1.
     */
    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//uploadumengtoken")
    fun uploadUmengToken(
        @Field("umengToken") umengToken: String,
        @Field("type") type: Int = 1
    ): Call<BaseData<Any>>

    @POST("https://crm.example/tdvcapi//usercenter")
    fun getUserCenter(): Call<BaseData<UserCenter>>

    /**
     * isDefault is an Int rather than a Boolean, and no range check happens before sending.
     * modifyDelivery sends these same seven fields after a leading deliveryId.
     */
    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//addDelivery")
    fun addDelivery(
        @Field("nickname") nickname: String,
        @Field("phone") phone: String,
        @Field("address") address: String,
        @Field("isDefault") isDefault: Int,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("area") area: String
    ): Call<BaseData<Any>>

    @POST("https://crm.example/tdvcapi//deliveryList")
    fun getDeliveryList(): Call<BaseData<ArrayList<DeliveryAddress>>>

    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//deleteDelivery")
    fun deleteDelivery(@Field("deliveryId") deliveryId: Int): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.example/tdvcapi//modifyDelivery")
    fun modifyDelivery(
        @Field("deliveryId") deliveryId: Int,
        @Field("nickname") nickname: String,
        @Field("phone") phone: String,
        @Field("address") address: String,
        @Field("isDefault") isDefault: Int,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("area") area: String
    ): Call<BaseData<Any>>

    @POST("https://crm.example/tdvcapi//defaultDelivery")
    fun getDefaultDelivery(): Call<BaseData<DeliveryAddress>>

    @Multipart
    @POST("https://crm.example/tdvcapi//modifyIcon")
    fun modifyIcon(@Part file: MultipartBody.Part): Call<BaseData<Any>>
}
