/*
 * Exposes the order and payment endpoints as a singleton that implements OrderApi by forwarding
 * every call to a Retrofit-generated OrderApi proxy. Callers get back unexecuted Call objects, so
 * they choose whether to run each request synchronously or asynchronously.
 */
package app.order

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.pay.model.PayRequest
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OrderService: OrderApi {
    /**
     * Built once, when the object is first accessed, so NetworkConfig.apiClient and
     * ApiClientFactory.converterFactory must be usable by then; every method below shares this one
     * proxy.
     */
    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(OrderApi::class.java)

    @POST("http://app.service.example/myOrder")
    @FormUrlEncoded
    override fun getMyOrders(@Field("type") type: Int?) = api.getMyOrders(type)

    @POST("http://app.service.example/myOrderInfo")
    @FormUrlEncoded
    override fun getOrderInfo(@Field("orderId") orderId: Int,
                              @Field("vtype") vtype: Int) = api.getOrderInfo(orderId, vtype)

    @POST("http://app.service.example/checkCredit")
    @FormUrlEncoded
    override fun checkCredit(@Field("orderId") orderId: Int) = api.checkCredit(orderId)

    @POST("http://app.service.example/pay")
    @FormUrlEncoded
    override fun pay(@Field("courseIds") courseIds: String?,
                     @Field("price") price: String,
                     @Field("mealId") mealId: Int,
                     @Field("channel") channel: String,
                     @Field("type") type: Int): Call<BaseData<PayRequest>> {
        return api.pay(courseIds, price, mealId, channel, type)
    }

    @POST("http://app.service.example/completepay")
    @FormUrlEncoded
    override fun completePay(@Field("orderNo") orderNo: String): Call<BaseData<PayRequest>> = api.completePay(orderNo)

    @POST("http://app.service.example/cancelOrder")
    @FormUrlEncoded
    override fun cancelOrder(@Field("orderNo") orderNo: String) = api.cancelOrder(orderNo)
}
