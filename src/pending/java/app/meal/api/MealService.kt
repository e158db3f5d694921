package app.meal.api

import app.api.response.BaseData
import app.mobile.main.net.api.meal.model.MealDetail
import app.mobile.main.net.api.meal.model.MealSummary
import app.http.MultipartUtils
import app.http.NetworkConfig
import app.json.switchmap.ApiClient
import java.io.File
import m.y
import p.d_2
import p.b0.c_2
import p.b0.e_2
import p.b0.l_2
import p.b0.o_2
import p.b0.q_2
import p.b0.s
import p.u
import p.z.a.h_2

/**
 * 课程服务
 *
 */
object MealService : MealApi {
    private val api: MealApi = u.b_2().c("http://crm.example/api/").a(h_2.d())
            .b(ApiClient.ApiClientFactory.create()).j(NetworkConfig.apiClient).f().g(MealApi::class.java)

    /**
     * 提交课程评价
     */
    fun submitMealCommentWithImages(
            mealId: Int, content: String, starNum: Int, files: List<File>): d_2<BaseData<Any>> {
        var builder = y.a_2()
        builder = MultipartUtils.addValueField(builder, "mealId", mealId)
        builder = MultipartUtils.addValueField(builder, "content", content)
        builder = MultipartUtils.addValueField(builder, "starNum", starNum)
        files.forEach {
            MultipartUtils.addFileField(builder, "files", it)
        }
        return submitOrderComment(builder.f().y())
    }

    @o_2("http://crm.example/api//cancelMealCollect")
    @e_2
    override fun cancelMealCollect(@c_2("mealId") mealId: Int): d_2<BaseData<Any>> {
        return api.cancelMealCollect(mealId)
    }

    @o_2("http://crm.example/api//liveAppoint")
    @e_2
    override fun appointLive(@c_2("liveId") liveId: Int): d_2<BaseData<Any>> {
        return api.appointLive(liveId)
    }

    @o_2("http://crm.example/api//addMealCollect")
    @e_2
    override fun addMealCollect(@c_2("mealId") mealId: Int): d_2<BaseData<Any>> {
        return api.addMealCollect(mealId)
    }

    @o_2("http://crm.example/api//orderComment")
    @l_2
    override fun submitOrderComment(@q_2 list: List<y.c_2>): d_2<BaseData<Any>> {
        return api.submitOrderComment(list)
    }

    @o_2("http://crm.example/api//credit/mealComment")
    @e_2
    override fun getMealComments(@c_2("mealId") mealId: Int): d_2<BaseData<ArrayList<MealSummary.MealCommentItem>>> {
        return api.getMealComments(mealId)
    }

    @o_2("http://crm.example/api//mealDetail")
    @e_2
    override fun getMealDetail(@c_2("mealId") mealId: Int): d_2<BaseData<MealSummary>> {
        return api.getMealDetail(mealId)
    }

    @o_2("http://crm.example/api//mealDetail")
    @e_2
    override fun getLiveMealDetail(@c_2("mealId") mealId: Int, @c_2("liveId") liveId: Int): d_2<BaseData<MealDetail>> {
        return api.getLiveMealDetail(mealId, liveId)
    }

    @o_2("http://crm.example/api//share/goods/{goodsId}")
    override fun getGoodsShareLink(@s("goodsId") goodsId: Int): d_2<BaseData<String>> {
        return api.getGoodsShareLink(goodsId)
    }

    @o_2("http://crm.example/api//share/combo/{mealId}")
    override fun getComboShareLink(@s("mealId") mealId: Int): d_2<BaseData<String>> {
        return api.getComboShareLink(mealId)
    }

    @o_2("http://crm.example/api//share/live/{mealId}/{liveId}")
    override fun getLiveShareLink(@s("mealId") mealId: Int, @s("liveId") liveId: Int): d_2<BaseData<String>> {
        return api.getLiveShareLink(mealId, liveId)
    }
}
