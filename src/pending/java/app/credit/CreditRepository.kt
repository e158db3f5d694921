/*
 * Exposes the credit endpoints as a singleton that implements CreditApi by handing every call to a
 * second CreditApi instance. That instance is built from the builder chain on the private field,
 * once, when the object is first initialised. Each override passes its arguments on unchanged and
 * returns the result of the matching api call.
 */
package app.credit

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import app.common.network.ApiClientFactory
import app.feature.credit.model.CreditChangeInfo
import app.feature.credit.model.CreditGoodsDetail
import app.feature.credit.model.CreditHome
import app.feature.credit.model.CreditRule
import p.b0.c_2
import p.b0.e_2
import p.b0.o_2
import p.d_2
import p.u
import p.z.a.h_2

/**
 * As an object, one instance is shared across the whole app, and the JVM initialises it at most
 * once even when several threads reach it at the same time.
 */
object CreditRepository : CreditApi {
    // Retrofit-built implementation that every call is forwarded to
    private val api: CreditApi = u.b_2()
            .c("http://app.learning.example")
            .a(h_2.d())
            .b(ApiClientFactory.ConverterHolder.getFactory())
            .j(NetworkConfig.ClientProvider.apiClient)
            .f().g(CreditApi::class.java)

    @e_2
    @o_2("http://app.learning.example/myCreditChangeInfo")
    override fun getCreditChangeInfo(@c_2("operatorId") operatorId: Int): d_2<BaseData<CreditChangeInfo>> {
        return api.getCreditChangeInfo(operatorId)
    }

    @o_2("http://app.learning.example/creditRule")
    override fun getCreditRule(): d_2<BaseData<List<CreditRule>>> {
        return api.getCreditRule()
    }

    @e_2
    @o_2("http://app.learning.example/creditExchange")
    override fun exchangeCredit(@c_2("goodsId") goodsId: Int, @c_2("creditCost") creditCost: Int, @c_2("deliveryId") deliveryId: Int, @c_2("goodsSum") goodsSum: Int): d_2<BaseData<Any>> {
        // All four parameters are Int, so if they were passed on in a different order the code
        // would still compile but send each value under the wrong field name.
        return api.exchangeCredit(goodsId,creditCost,deliveryId,goodsSum)
    }

    @e_2
    @o_2("http://app.learning.example/creditGoodsDetail")
    override fun getCreditGoodsDetail(@c_2("goodsId") goodsId: Int): d_2<BaseData<CreditGoodsDetail>> {
        return api.getCreditGoodsDetail(goodsId)
    }

    @o_2("http://app.learning.example/creditHome")
    override fun getCreditHome(): d_2<BaseData<CreditHome>> {
        return api.getCreditHome()
    }

}
