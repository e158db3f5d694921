/*
 * Declares a Retrofit service for account, address and login endpoints. Each method returns an
 * unexecuted Call that the caller must execute or enqueue, with the server's reply wrapped in
 * BaseData. The absolute URLs override any base URL set on the Retrofit instance. Methods marked
 * FormUrlEncoded send their fields as a form body, and modifyIcon sends a multipart body. Kotlin
 * default arguments are filled in at the call site, before Retrofit builds the request.
 */
package app.account.api

import app.account.api.model.Delivery
import app.account.api.model.LoginResult
import app.account.api.model.MyCenter
import app.account.api.model.TeacherRing
import app.user.profile.UserProfile
import app.common.api.BaseData
import app.util.channel.ChannelUtils
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserApi {
    // 上传图片
    @Multipart
    @POST("https://app.example/modifyIcon")
    fun modifyIcon(@Part file: MultipartBody.Part): Call<BaseData<Any?>>

    // 个人信息
    @POST("https://app.example/userinfo")
    fun getUserInfo(): Call<BaseData<UserProfile>>

    // 我的个人中心页
    @POST("https://app.example/myCenter")
    fun getMyCenter(): Call<BaseData<MyCenter>>

    // 收货地址
    @POST("https://app.example/deliveryList")
    fun getDeliveryList():
            Call<BaseData<List<Delivery>>>

    /**
     * Returns a single Delivery rather than a list.
     */
    @POST("https://app.example/defaultDelivery")
    fun getDefaultDelivery():
            Call<BaseData<Delivery>>

    /**
     * isDefault is an Int, so it is sent as its decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("https://app.example/addDelivery")
    fun addDelivery(
        @Field("phone") phone: String,
        @Field("nickname") nickname: String,
        @Field("address") address: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("area") area: String,
        @Field("isDefault") isDefault: Int
    ): Call<BaseData<Any?>>

    /**
     * Sends deliveryId together with every address field, so callers must resend unchanged values
     * as well.
     */
    @FormUrlEncoded
    @POST("https://app.example/modifyDelivery")
    fun modifyDelivery(
        @Field("deliveryId") deliveryId: Int,
        @Field("phone") phone: String,
        @Field("nickname") nickname: String,
        @Field("address") address: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("area") area: String,
        @Field("isDefault") isDefault: Int
    ): Call<BaseData<Any?>>

    @FormUrlEncoded
    @POST("https://app.example/deleteDelivery")
    fun deleteDelivery(@Field("deliveryId") deliveryId: Int): Call<BaseData<Any?>>

    @FormUrlEncoded
    @POST("https://app.example/modifyNickname")
    fun modifyNickname(@Field("nickname") nickname: String): Call<BaseData<Any?>>

    @FormUrlEncoded
    @POST("https://app.example/updateStudentMotto")
    fun updateStudentMotto(@Field("motto") motto: String) : Call<BaseData<Any?>>

    /**
     * Unlike getDeliveryList, the payload is declared as an ArrayList.
     */
    @POST("https://app.example/theTeacherRing")
    fun getTeacherRing(): Call<BaseData<ArrayList<TeacherRing>>>

    // 登录注册
    @FormUrlEncoded
    @POST("https://app.example/login")
    fun login(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("umengToken") umengToken: String = "",
        @Field("type") type: Int = 1,
        @Field("client") client: String = "app"): Call<BaseData<LoginResult>>

    /**
     * Unlike login, this sends channalId, whose default calls ChannelUtils.getChannelId() again on
     * every call that omits it.
     */
    @FormUrlEncoded
    @POST("https://app.example/quicklogin")
    fun quickLogin(
        @Field("phone") phone: String,
        @Field("smscode") smscode: String,
        @Field("umengToken") umengToken: String = "",
        @Field("type") type: Int = 1,
        @Field("channalId") channalId: String = ChannelUtils.getChannelId(),
        @Field("client") client: String = "app"): Call<BaseData<LoginResult>>

    /**
     * Requests the SMS code that quickLogin later sends as smscode.
     */
    @FormUrlEncoded
    @POST("https://app.example/smscodeForQuickLogin")
    fun sendQuickLoginSms(@Field("phone") phone: String): Call<BaseData<Any?>>

    /**
     * againPassword defaults to password, so both fields match unless the caller passes a
     * different value.
     */
    @FormUrlEncoded
    @POST("https://app.example/forgetPassword")
    fun forgetPassword(
        @Field("phone") phone: String,
        @Field("smscode") smscode: String,
        @Field("password") password: String,
        @Field("againPassword") againPassword: String = password
    ): Call<BaseData<Any?>>

    /**
     * Requests the SMS code that forgetPassword sends as smscode.
     */
    @FormUrlEncoded
    @POST("https://app.example/smscodeForForgetPassword")
    fun sendForgetPasswordSms(@Field("phone") phone: String): Call<BaseData<Any?>>

    @POST("https://app.example/logout")
    fun logout(): Call<BaseData<Any?>>

    /**
     * type defaults to 1, the same default that login and quickLogin use.
     */
    @FormUrlEncoded
    @POST("https://app.example/uploadumengtoken")
    fun uploadUmengToken(
        @Field("umengToken") umengToken: String,
        @Field("type") type: Int = 1): Call<BaseData<Any?>>
}
