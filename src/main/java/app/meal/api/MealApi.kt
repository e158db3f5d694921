/*
 * Declares Retrofit calls for collecting meals, booking lives, order comments, meal detail and
 * share links. Each path is an absolute URL, so the client's base URL is not used. Form calls send
 * their ids as fields, and every reply arrives wrapped in BaseData.
 */
package app.meal.api

import app.api.response.BaseData
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The meal (course package) endpoints that MealService forwards to. */
interface MealApi {
    @POST("http://crm.example/api//cancelMealCollect")
    @FormUrlEncoded
    fun cancelMealCollect(@Field("mealId") mealId: Int): Call<BaseData<Any>>

    @POST("http://crm.example/api//liveAppoint")
    @FormUrlEncoded
    fun appointLive(@Field("liveId") liveId: Int): Call<BaseData<Any>>

    @POST("http://crm.example/api//addMealCollect")
    @FormUrlEncoded
    fun addMealCollect(@Field("mealId") mealId: Int): Call<BaseData<Any>>

    /**
     * The caller builds every part; nothing is added here.
     */
    @POST("http://crm.example/api//orderComment")
    @Multipart
    fun submitOrderComment(@Part list: List<MultipartBody.Part>): Call<BaseData<Any>>

    @POST("http://crm.example/api//credit/mealComment")
    @FormUrlEncoded
    fun getMealComments(@Field("mealId") mealId: Int): Call<BaseData<ArrayList<MealSummary.MealCommentItem>>>

    @POST("http://crm.example/api//mealDetail")
    @FormUrlEncoded
    fun getMealDetail(@Field("mealId") mealId: Int): Call<BaseData<MealSummary>>

    /**
     * Uses the same endpoint as getMealDetail, but also sends liveId and reads the reply as
     * MealDetail.
     */
    @POST("http://crm.example/api//mealDetail")
    @FormUrlEncoded
    fun getLiveMealDetail(@Field("mealId") mealId: Int, @Field("liveId") liveId: Int): Call<BaseData<MealDetail>>

    /**
     * No form body: the ids go only into the path. For example, goodsId 12 gives share/goods/12.
     */
    @POST("http://crm.example/api//share/goods/{goodsId}")
    fun getGoodsShareLink(@Path("goodsId") goodsId: Int): Call<BaseData<String>>

    @POST("http://crm.example/api//share/combo/{mealId}")
    fun getComboShareLink(@Path("mealId") mealId: Int): Call<BaseData<String>>

    @POST("http://crm.example/api//share/live/{mealId}/{liveId}")
    fun getLiveShareLink(@Path("mealId") mealId: Int, @Path("liveId") liveId: Int): Call<BaseData<String>>
}
