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
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 积分
 */
interface CreditApi {

    /**
     * 获取积分主页
     */
    @POST("http://crm.example/api//credit/creditPage")
    fun getCreditPage(): Call<BaseData<CreditPage>>

    /**
     * 积分收支明细
     */
    @POST("http://crm.example/api//myCreditChangeInfo")
    @FormUrlEncoded
    fun getCreditChangeInfo(@Field("operatorId") operatorId: Int): Call<BaseData<CreditChangeInfo>>

    /**
     * 获取积分兑换记录
     */
    @POST("http://crm.example/api//credit/forRecord")
    fun getCreditForRecords(): Call<BaseData<List<CreditForRecord>>>

    /**
     * 清除部分消息
     *
     * @param typeId 消息类型
     * @param id 消息id
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//clearNotify")
    fun clearNotifyById(
            @Field("id") id: Int,
            @Field("typeId") typeId: Int
    ): Call<BaseData<List<Notify>>>

    /**
     * 获取积分记录
     */
    @POST("http://crm.example/api//credit/creditRecord")
    fun getCreditRecords(): Call<BaseData<List<CreditRecord>>>

    /**
     * 获取课程收藏列表
     */
    @POST("http://crm.example/api//mealCollect")
    fun getMealCollects(): Call<BaseData<List<MealCollect>>>

    /**
     * 清除特定类型消息
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//clearNotify")
    fun clearNotifyByType(
            @Field("typeId") typeId: Int
    ): Call<BaseData<List<Notify>>>

    /**
     * 获取消息数量
     */
    @POST("http://crm.example/api//notifyCount")
    fun getNotifyCount(): Call<BaseData<NotifyCount>>

    /**
     * 清除所有消息
     */
    @POST("http://crm.example/api//clearNotify")
    fun clearAllNotify(): Call<BaseData<List<Notify>>>

    /**
     * 兑换
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//credit/exchange")
    fun exchangeCredit(
            @Field("goodsId") goodsId: Int,
            @Field("creditCost") creditCost: Int
    ): Call<BaseData<Any>>

    /**
     * 获取积分规则
     */
    @POST("http://crm.example/api//credit/theRule")
    fun getCreditRule(): Call<BaseData<Any>>

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//notifyList")
    fun getNotifyList(
            @Field("type") type: Int = 0
    ): Call<BaseData<List<Notify>>>

    /**
     * 获取兑换信息
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//credit/toExchange")
    fun getExchangeInfo(
            @Field("goodsId") goodsId: Int = 0
    ): Call<BaseData<CreditExchangeInfo>>

    /**
     * 获取积分商品详情
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//credit/goodsDetail")
    fun getGoodsDetail(
            @Field("goodsId") goodsId: Int
    ): Call<BaseData<CreditGoodsDetail>>

    /**
     * 获取积分商品
     */
    @POST("http://crm.example/api//credit/goods")
    fun getCreditGoods(): Call<BaseData<List<CreditGoods>>>

    /**
     * 提交反馈
     */
    @Multipart
    @POST("http://crm.example/api//addFeedBack")
    fun submitFeedback(@Part list: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * 查询我的成就
     */
    @POST("http://crm.example/api//credit/myAchievement")
    fun getMyAchievement(): Call<BaseData<List<Achievement>>>

    /**
     * 兑换+物流
     */
    @FormUrlEncoded
    @POST("http://crm.example/api//credit/exchange")
    fun exchangeCreditWithDelivery(
            @Field("goodsId") goodsId: Int,
            @Field("creditCost") creditCost: Int,
            @Field("deliveryId") deliveryId: Int
    ): Call<BaseData<Any>>

}
