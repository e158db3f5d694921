/*
 * Declares the Retrofit endpoints for orders: listing them, starting and completing a payment,
 * cancelling, and looking up one order. Each method posts its parameters as form fields and
 * returns an unexecuted Call whose body is parsed into BaseData.
 */
package app.order.remote

import app.api.response.BaseData
import app.order.model.Order
import app.pay.model.PayRequest
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OrderApi {
    /**
     * Retrofit uses an absolute URL as written rather than resolving it against the builder's base
     * URL.
     */
    @POST("https://crm.school.example/vcapi//orderList")
    @FormUrlEncoded
    fun listOrders(@Field("type") type: Int?): Call<BaseData<List<Order>>>

    /**
     * Retrofit leaves a null exchangeId out of the form body.
     */
    @POST("https://crm.school.example/vcapi//pay")
    @FormUrlEncoded
    fun pay(@Field("mealId") mealId: Int, @Field("price") price: String, @Field("exchangeId") exchangeId: Int?, @Field("channal") channal: String): Call<BaseData<PayRequest>>

    @POST("https://crm.school.example/vcapi//completepay")
    @FormUrlEncoded
    fun completePay(@Field("orderNo") orderNo: String): Call<BaseData<PayRequest>>

    @POST("https://crm.school.example/vcapi//cancelOrder")
    @FormUrlEncoded
    fun cancelOrder(@Field("orderNo") orderNo: String): Call<BaseData<Any>>

    @POST("https://crm.school.example/vcapi//orderInfo")
    @FormUrlEncoded
    fun orderInfo(@Field("orderNo") orderNo: String): Call<BaseData<Order>>
}
