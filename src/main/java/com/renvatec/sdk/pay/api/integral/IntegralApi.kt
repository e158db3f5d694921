/*
 * Declares the points-mall endpoints. Their relative paths resolve against the base URL that the
 * companion gives Retrofit, and the companion delegates every call to one shared proxy.
 */
package com.renvatec.sdk.pay.api.integral

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import com.renvatec.sdk.pay.api.integral.bean.ExchangeInfoBean
import com.renvatec.sdk.pay.api.integral.bean.GoodsBean
import com.renvatec.sdk.pay.api.integral.bean.GoodsListBean
import com.renvatec.sdk.pay.api.integral.bean.RuleBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IntegralApi {
    /** 积分商品详情 */
    @POST("credit/goodsDetail")
    @FormUrlEncoded
    fun getGoodsDetail(@Field("goodsId") goodsId: Int): Call<BaseData<GoodsBean>>

    /** 兑换确认：积分余额与默认收货地址 */
    @POST("credit/toExchange")
    @FormUrlEncoded
    fun toExchange(@Field("goodsId") goodsId: Int): Call<BaseData<ExchangeInfoBean>>

    @POST("credit/exchange")
    @FormUrlEncoded
    fun exchange(
        @Field("goodsId") goodsId: Int,
        @Field("creditCost") creditCost: Int,
        @Field("goodsSum") goodsSum: Int,
        @Field("deliveryId") deliveryId: Int?
    ): Call<BaseData<Any>>

    /** 积分商城首页：积分余额与商品列表 */
    @POST("credit/creditPage")
    fun goodsList(): Call<BaseData<GoodsListBean>>

    /** 积分规则 */
    @POST("creditRule")
    fun rules(): Call<BaseData<List<RuleBean>>>

    /**
     * The base URL ends in a slash, so paths such as credit/exchange are appended under vcapi/.
     */
    companion object : IntegralApi by Retrofit.Builder()
        .baseUrl("https://crm.school.example/vcapi/")
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(IntegralApi::class.java)
}
