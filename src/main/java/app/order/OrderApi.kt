/*
 * Declares the order and payment calls for Retrofit. Each call posts form-encoded fields to an
 * absolute URL, so the Retrofit instance's base URL plays no part. Each returns a Call that does
 * nothing until it is executed or enqueued, and its answer comes wrapped in BaseData.
 */
package app.order

import app.common.api.BaseData
import app.order.model.Order
import app.pay.model.PayRequest
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OrderApi {
    @POST("http://app.service.example/myOrder")
    @FormUrlEncoded
    fun getMyOrders(@Field("type") type: Int?): Call<BaseData<List<Order>>>

    @POST("http://app.service.example/myOrderInfo")
    @FormUrlEncoded
    fun getOrderInfo(@Field("orderId") orderId: Int, @Field("vtype") vtype: Int): Call<BaseData<Order>>

    @POST("http://app.service.example/checkCredit")
    @FormUrlEncoded
    fun checkCredit(@Field("orderId") orderId: Int): Call<BaseData<Any>>

    @POST("http://app.service.example/pay")
    @FormUrlEncoded
    fun pay(@Field("courseIds") courseIds: String?, @Field("price") price: String, @Field("mealId") mealId: Int,
            @Field("channel") channel: String, @Field("type") type: Int): Call<BaseData<PayRequest>>

    @POST("http://app.service.example/completepay")
    @FormUrlEncoded
    fun completePay(@Field("orderNo") orderNo: String): Call<BaseData<PayRequest>>

    @POST("http://app.service.example/cancelOrder")
    @FormUrlEncoded
    fun cancelOrder(@Field("orderNo") orderNo: String): Call<BaseData<Any>>
}
