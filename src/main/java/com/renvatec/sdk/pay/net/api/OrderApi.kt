/*
 * Declares order endpoints with absolute URLs, which Retrofit uses in place of the base URL.
 * createOrder returns the PayRequest parameters, and orderDetail fetches an Order by id. The
 * companion delegates to one proxy.
 */
package com.renvatec.sdk.pay.net.api

import app.api.response.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.pay.model.Order
import app.pay.model.PayRequest
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OrderApi {
    /** 下单：返回交给支付 SDK 的参数 */
    @POST("https://crm.school.example/vcapi//pay")
    @FormUrlEncoded
    fun createOrder(
        @Field("courseIds") courseIds: String,
        @Field("price") totalMoney: String,
        @Field("mealId") mealId: Int,
        @Field("channel") payChannel: String
    ): Call<BaseData<PayRequest>>

    /**
     * Sends the order id as a form field.
     */
    @POST("https://crm.school.example/vcapi//myOrderInfo")
    @FormUrlEncoded
    fun orderDetail(@Field("orderId") orderId: Int): Call<BaseData<Order>>

    /**
     * This base URL applies only to relative paths, and both endpoints above give full URLs.
     */
    companion object : OrderApi by Retrofit.Builder()
        .baseUrl("https://crm.school.example/vcapi/")
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(OrderApi::class.java)
}
