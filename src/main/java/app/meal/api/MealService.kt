/*
 * Course operations are exposed as one singleton that forwards each MealApi method to a Retrofit
 * proxy held in api, so callers use MealService directly instead of building a client. The proxy
 * is built once, when the object is first used, with a base URL, the Gson and ApiClientFactory
 * converters in that order, and NetworkConfig.apiClient as the HTTP client.
 * submitMealCommentWithImages is the one added step: it packs a course review into multipart parts
 * and sends them through submitOrderComment.
 */
package app.meal.api

import app.api.response.BaseData
import app.http.addFileField
import app.http.addValueField
import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 课程服务
 *
 */
object MealService : MealApi {
    /**
     * Retrofit builds each request from the annotations on MealApi's own methods, since this proxy
     * is created from that interface. Converters are tried in the order they are added.
     */
    private val api: MealApi = Retrofit.Builder().baseUrl("http://crm.example/api/").addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ApiClientFactory.create()).client(NetworkConfig.apiClient).build().create(MealApi::class.java)

    /**
     * 提交课程评价
     */
    fun submitMealCommentWithImages(
            mealId: Int, content: String, starNum: Int, files: List<File>): Call<BaseData<Any>> {
        // Parts go in this order: mealId, content, starNum, then one part named files for each
        // file. An empty files list sends only the three value parts.
        var builder = MultipartBody.Builder()
        builder = builder.addValueField("mealId", mealId)
        builder = builder.addValueField("content", content)
        builder = builder.addValueField("starNum", starNum)
        files.forEach {
            builder.addFileField("files", it)
        }
        return submitOrderComment(builder.build().parts)
    }

    @POST("http://crm.example/api//cancelMealCollect")
    @FormUrlEncoded
    override fun cancelMealCollect(@Field("mealId") mealId: Int): Call<BaseData<Any>> {
        return api.cancelMealCollect(mealId)
    }

    @POST("http://crm.example/api//liveAppoint")
    @FormUrlEncoded
    override fun appointLive(@Field("liveId") liveId: Int): Call<BaseData<Any>> {
        return api.appointLive(liveId)
    }

    @POST("http://crm.example/api//addMealCollect")
    @FormUrlEncoded
    override fun addMealCollect(@Field("mealId") mealId: Int): Call<BaseData<Any>> {
        return api.addMealCollect(mealId)
    }

    @POST("http://crm.example/api//orderComment")
    @Multipart
    override fun submitOrderComment(@Part list: List<MultipartBody.Part>): Call<BaseData<Any>> {
        return api.submitOrderComment(list)
    }

    @POST("http://crm.example/api//credit/mealComment")
    @FormUrlEncoded
    override fun getMealComments(@Field("mealId") mealId: Int): Call<BaseData<ArrayList<MealSummary.MealCommentItem>>> {
        return api.getMealComments(mealId)
    }

    @POST("http://crm.example/api//mealDetail")
    @FormUrlEncoded
    override fun getMealDetail(@Field("mealId") mealId: Int): Call<BaseData<MealSummary>> {
        return api.getMealDetail(mealId)
    }

    /**
     * Calls the same mealDetail endpoint as getMealDetail but also sends liveId, and decodes the
     * reply as MealDetail instead of MealSummary.
     */
    @POST("http://crm.example/api//mealDetail")
    @FormUrlEncoded
    override fun getLiveMealDetail(@Field("mealId") mealId: Int, @Field("liveId") liveId: Int): Call<BaseData<MealDetail>> {
        return api.getLiveMealDetail(mealId, liveId)
    }

    /**
     * The goodsId value fills the path segment, so goodsId 12 posts to share/goods/12.
     */
    @POST("http://crm.example/api//share/goods/{goodsId}")
    override fun getGoodsShareLink(@Path("goodsId") goodsId: Int): Call<BaseData<String>> {
        return api.getGoodsShareLink(goodsId)
    }

    @POST("http://crm.example/api//share/combo/{mealId}")
    override fun getComboShareLink(@Path("mealId") mealId: Int): Call<BaseData<String>> {
        return api.getComboShareLink(mealId)
    }

    @POST("http://crm.example/api//share/live/{mealId}/{liveId}")
    override fun getLiveShareLink(@Path("mealId") mealId: Int, @Path("liveId") liveId: Int): Call<BaseData<String>> {
        return api.getLiveShareLink(mealId, liveId)
    }
}
