/*
 * Implements CreditApi as a singleton that hands every call to a Retrofit proxy of that same
 * interface, so callers use one object for the credit, notification, goods, achievement,
 * meal-collect and feedback endpoints. The proxy is built once, when the object is first used, and
 * the HTTP client is taken from NetworkConfig. The only local logic turns plain feedback fields
 * and files into multipart parts before they are sent.
 */
package app.credit.api

import app.api.response.BaseData
import app.api.credit.model.Achievement
import app.api.credit.model.CreditExchangeInfo
import app.api.credit.model.CreditForRecord
import app.api.credit.model.CreditGoods
import app.api.credit.model.CreditGoodsDetail
import app.api.credit.model.CreditPage
import app.api.credit.model.CreditRecord
import app.api.credit.model.Notify
import app.api.credit.model.NotifyCount
import app.course.model3.MealCollect
import app.credit.CreditChangeInfo
import app.http.factory.ApiClientFactory as ResponseConverterFactory
import app.http.NetworkConfig
import app.http.addFileField
import app.http.addValueField
import okhttp3.MultipartBody
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Call
import retrofit2.Retrofit
import java.io.File

object CreditApiService : CreditApi {
    /**
     * The base URL ends in a slash because Retrofit requires it, so relative endpoint paths are
     * appended after "api/" instead of replacing it.
     */
    private val api = Retrofit.Builder()
        .baseUrl("https://crm.example/api/")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ResponseConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(CreditApi::class.java)

    // Builds a multipart form from the feedback fields and attached files, then submits it.
    fun submitFeedback(
        content: String,
        phone: String,
        type: Int,
        phoneVersion: String,
        appVersion: String,
        list: List<File>
    ): Call<BaseData<Any>> {
        // The five text fields go in first, in this order, and the attached files follow them.
        val mb = MultipartBody.Builder()
            .addValueField("content", content)
            .addValueField("phone", phone)
            .addValueField("type", type)
            .addValueField("phoneVersion", phoneVersion)
            .addValueField("appVersion", appVersion)
        // Each file is added under the same "files" name, so several files arrive as repeated
        // parts; an empty list sends only the text fields.
        for (f in list) {
            mb.addFileField("files", f)
        }
        // Only the built parts are passed on; the body object built here is not sent itself.
        return submitFeedback(mb.build().parts)
    }

    /**
     * Every override returns an unstarted Retrofit Call, which the caller must execute or enqueue,
     * and each Call can run only once.
     */
    override fun submitFeedback(parts: List<MultipartBody.Part>): Call<BaseData<Any>> = api.submitFeedback(parts)

    override fun getCreditPage(): Call<BaseData<CreditPage>> = api.getCreditPage()

    override fun getCreditChangeInfo(operatorId: Int): Call<BaseData<CreditChangeInfo>> = api.getCreditChangeInfo(operatorId)

    override fun getCreditForRecords(): Call<BaseData<List<CreditForRecord>>> = api.getCreditForRecords()

    override fun clearNotifyById(id: Int, typeId: Int): Call<BaseData<List<Notify>>> = api.clearNotifyById(id, typeId)

    override fun getCreditRecords(): Call<BaseData<List<CreditRecord>>> = api.getCreditRecords()

    override fun getGoodsDetail(goodsId: Int): Call<BaseData<CreditGoodsDetail>> = api.getGoodsDetail(goodsId)

    override fun clearNotifyByType(typeId: Int): Call<BaseData<List<Notify>>> = api.clearNotifyByType(typeId)

    override fun getNotifyCount(): Call<BaseData<NotifyCount>> = api.getNotifyCount()

    override fun getMealCollects(): Call<BaseData<List<MealCollect>>> = api.getMealCollects()

    override fun clearAllNotify(): Call<BaseData<List<Notify>>> = api.clearAllNotify()

    override fun exchangeCredit(goodsId: Int, creditCost: Int): Call<BaseData<Any>> =
        api.exchangeCredit(goodsId, creditCost)

    override fun getCreditRule(): Call<BaseData<Any>> = api.getCreditRule()

    override fun getNotifyList(type: Int): Call<BaseData<List<Notify>>> = api.getNotifyList(type)

    override fun getExchangeInfo(goodsId: Int): Call<BaseData<CreditExchangeInfo>> = api.getExchangeInfo(goodsId)

    override fun getCreditGoods(): Call<BaseData<List<CreditGoods>>> = api.getCreditGoods()

    override fun getMyAchievement(): Call<BaseData<List<Achievement>>> = api.getMyAchievement()

    /**
     * Same exchange as exchangeCredit, with deliveryId passed through as a third argument.
     */
    override fun exchangeCreditWithDelivery(
        goodsId: Int,
        creditCost: Int,
        deliveryId: Int
    ): Call<BaseData<Any>> = api.exchangeCreditWithDelivery(goodsId, creditCost, deliveryId)
}
