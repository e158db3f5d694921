/*
 * Singleton that implements OrderApi by forwarding each call to a Retrofit proxy of the same
 * interface, plus two helpers that turn app types into raw parameters. The proxy is built once,
 * when the object is first used, with Gson conversion, a custom call adapter and the shared HTTP
 * client.
 */
package app.order.remote

import app.api.response.BaseData
import app.pay.model.Order
import app.pay.model.PayRequest
import app.json.switchmap.ApiClient
import app.http.NetworkConfig
import ui.order.pay.type.PayType
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OrderService : OrderApi {
    private val api = Retrofit.Builder()
            .baseUrl("https://crm.school.example/vcapi/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ApiClient.ApiClientFactory.create())
            .client(NetworkConfig.apiClient)
            .build()
            .create(OrderApi::class.java)

    override fun listOrders(type: Int?) = api.listOrders(type)
    /**
     * A null state sends a null type, which Retrofit leaves out of the form.
     */
    fun listOrdersByState(state: Order.OrderState?) = listOrders(state?.value)

    override fun pay(mealId: Int, price: String, exchangeId: Int?, channal: String) = api.pay(mealId, price, exchangeId, channal)

    // Maps the payment type to the channel name the server expects.
    fun payByType(mealId: Int, price: String, exchangeId: Int?, payType: PayType): Call<BaseData<PayRequest>> {
        // Because this when has no else, adding a PayType value stops compilation until it is
        // mapped here; for example, PayType.hxb sends "creditpay".
        val channel = when (payType) {
            PayType.wx -> "wechatpay"
            PayType.zfb -> "alipay"
            PayType.hxb -> "creditpay"
        }
        return pay(mealId, price, exchangeId, channel)
    }

    override fun completePay(orderNo: String) = api.completePay(orderNo)

    override fun cancelOrder(orderNo: String) = api.cancelOrder(orderNo)

    override fun orderInfo(orderNo: String) = api.orderInfo(orderNo)
}
