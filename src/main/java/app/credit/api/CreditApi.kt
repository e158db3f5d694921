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
import retrofit2.Call as d_2
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2

/**
 * 积分
 */
interface CreditApi {

    /**
     * 获取积分主页
     */
    @o_2("http://crm.example/api//credit/creditPage")
    fun getCreditPage(): d_2<BaseData<CreditPage>>

    /**
     * 积分收支明细
     */
    @o_2("http://crm.example/api//myCreditChangeInfo")
    @e_2
    fun getCreditChangeInfo(@c_2("operatorId") operatorId: Int): d_2<BaseData<CreditChangeInfo>>

    /**
     * 获取积分兑换记录
     */
    @o_2("http://crm.example/api//credit/forRecord")
    fun getCreditForRecords(): d_2<BaseData<List<CreditForRecord>>>

    /**
     * 清除部分消息
     *
     * @param typeId 消息类型
     * @param id 消息id
     */
    @e_2
    @o_2("http://crm.example/api//clearNotify")
    fun clearNotifyById(
            @c_2("id") id: Int,
            @c_2("typeId") typeId: Int
    ): d_2<BaseData<List<Notify>>>

    /**
     * 获取积分记录
     */
    @o_2("http://crm.example/api//credit/creditRecord")
    fun getCreditRecords(): d_2<BaseData<List<CreditRecord>>>

    /**
     * 获取课程收藏列表
     */
    @o_2("http://crm.example/api//mealCollect")
    fun getMealCollects(): d_2<BaseData<List<MealCollect>>>

    /**
     * 清除特定类型消息
     */
    @e_2
    @o_2("http://crm.example/api//clearNotify")
    fun clearNotifyByType(
            @c_2("typeId") typeId: Int
    ): d_2<BaseData<List<Notify>>>

    /**
     * 获取消息数量
     */
    @o_2("http://crm.example/api//notifyCount")
    fun getNotifyCount(): d_2<BaseData<NotifyCount>>

    /**
     * 清除所有消息
     */
    @o_2("http://crm.example/api//clearNotify")
    fun clearAllNotify(): d_2<BaseData<List<Notify>>>

    /**
     * 兑换
     */
    @e_2
    @o_2("http://crm.example/api//credit/exchange")
    fun exchangeCredit(
            @c_2("goodsId") goodsId: Int,
            @c_2("creditCost") creditCost: Int
    ): d_2<BaseData<Any>>

    /**
     * 获取积分规则
     */
    @o_2("http://crm.example/api//credit/theRule")
    fun getCreditRule(): d_2<BaseData<Any>>

    /**
     * 获取消息列表
     */
    @e_2
    @o_2("http://crm.example/api//notifyList")
    fun getNotifyList(
            @c_2("type") type: Int = 0
    ): d_2<BaseData<List<Notify>>>

    /**
     * 获取兑换信息
     */
    @e_2
    @o_2("http://crm.example/api//credit/toExchange")
    fun getExchangeInfo(
            @c_2("goodsId") goodsId: Int = 0
    ): d_2<BaseData<CreditExchangeInfo>>

    /**
     * 获取积分商品详情
     */
    @e_2
    @o_2("http://crm.example/api//credit/goodsDetail")
    fun getGoodsDetail(
            @c_2("goodsId") goodsId: Int
    ): d_2<BaseData<CreditGoodsDetail>>

    /**
     * 获取积分商品
     */
    @o_2("http://crm.example/api//credit/goods")
    fun getCreditGoods(): d_2<BaseData<List<CreditGoods>>>

    /**
     * 提交反馈
     */
    @l_2
    @o_2("http://crm.example/api//addFeedBack")
    fun submitFeedback(@q_2 list: List<MultipartBody.Part>): d_2<BaseData<Any>>

    /**
     * 查询我的成就
     */
    @o_2("http://crm.example/api//credit/myAchievement")
    fun getMyAchievement(): d_2<BaseData<List<Achievement>>>

    /**
     * 兑换+物流
     */
    @e_2
    @o_2("http://crm.example/api//credit/exchange")
    fun exchangeCreditWithDelivery(
            @c_2("goodsId") goodsId: Int,
            @c_2("creditCost") creditCost: Int,
            @c_2("deliveryId") deliveryId: Int
    ): d_2<BaseData<Any>>

}
