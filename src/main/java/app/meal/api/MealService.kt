package app.meal.api

import app.api.response.BaseData
import app.http.addFileField
import app.http.addValueField
import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import java.io.File
import okhttp3.MultipartBody as y
import retrofit2.Call as d_2
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2
import retrofit2.http.Path as s
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 课程服务
 *
 */
object MealService : MealApi {
    private val api: MealApi = Retrofit.Builder().baseUrl("http://crm.example/api/").addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ApiClientFactory.create()).client(NetworkConfig.apiClient).build().create(MealApi::class.java)

    /**
     * 提交课程评价
     */
    fun submitMealCommentWithImages(
            mealId: Int, content: String, starNum: Int, files: List<File>): d_2<BaseData<Any>> {
        var builder = y.Builder()
        builder = builder.addValueField("mealId", mealId)
        builder = builder.addValueField("content", content)
        builder = builder.addValueField("starNum", starNum)
        files.forEach {
            builder.addFileField("files", it)
        }
        return submitOrderComment(builder.build().parts)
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
    override fun submitOrderComment(@q_2 list: List<y.Part>): d_2<BaseData<Any>> {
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
