package app.order

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.pay.model.PayRequest
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.POST as o_2
import retrofit2.Call as d_2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OrderService: OrderApi {
    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(OrderApi::class.java)

    @o_2("http://app.service.example/myOrder")
    @e_2
    override fun getMyOrders(@c_2("type") type: Int?) = api.getMyOrders(type)

    @o_2("http://app.service.example/myOrderInfo")
    @e_2
    override fun getOrderInfo(@c_2("orderId") orderId: Int,
                              @c_2("vtype") vtype: Int) = api.getOrderInfo(orderId, vtype)

    @o_2("http://app.service.example/checkCredit")
    @e_2
    override fun checkCredit(@c_2("orderId") orderId: Int) = api.checkCredit(orderId)

    @o_2("http://app.service.example/pay")
    @e_2
    override fun pay(@c_2("courseIds") courseIds: String?,
                     @c_2("price") price: String,
                     @c_2("mealId") mealId: Int,
                     @c_2("channel") channel: String,
                     @c_2("type") type: Int): d_2<BaseData<PayRequest>> {
        return api.pay(courseIds, price, mealId, channel, type)
    }

    @o_2("http://app.service.example/completepay")
    @e_2
    override fun completePay(@c_2("orderNo") orderNo: String): d_2<BaseData<PayRequest>> = api.completePay(orderNo)

    @o_2("http://app.service.example/cancelOrder")
    @e_2
    override fun cancelOrder(@c_2("orderNo") orderNo: String) = api.cancelOrder(orderNo)
}
