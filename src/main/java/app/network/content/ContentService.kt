/*
 * Declares the Retrofit endpoints for home-page content: meal packages, banners, ads, live
 * history, share info, gift and app version. Each method returns an unexecuted Call whose body is
 * wrapped in BaseData, so nothing goes over the network until the caller runs execute or enqueue,
 * and each Call can run only once. Every path is an absolute URL, so Retrofit sends it as written
 * rather than joining it to a base URL.
 */
package app.network.content

import app.api.response.BaseData
import app.course.model2.Banner
import app.course.model2.CourseInfo
import app.course.model2.HomeAd
import app.course.model2.HomeData
import app.course.model2.LiveLesson
import app.course.model2.MealPackage
import app.course.meal.model.GiftBean
import app.video.api.model.VersionBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ContentService {
    /**
     * The allMeal endpoint is declared four times; each posts the type field, and only the generic
     * list type differs, which tells the converter what to parse the same reply into.
     */
    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    fun getMealsWithLimit(@Field("type") type: String, @Field("limit") limit: String): Call<BaseData<List<MealPackage>>>

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    fun getMealsByType(@Field("type") type: String): Call<BaseData<List<MealPackage>>>

    @POST("http://crm.school.example/api//share/app")
    fun getShareInfo(): Call<BaseData<String>>

    @FormUrlEncoded
    @POST("http://crm.school.example/api//bannalList")
    fun getBanners(@Field("client") client: String = "app"): Call<BaseData<List<Banner>>>

    @POST("http://crm.school.example/api//homeAd")
    fun getHomeAd(): Call<BaseData<HomeAd>>

    @POST("http://crm.school.example/api//historyLiveList")
    fun getLiveHistory(): Call<BaseData<List<LiveLesson>>>

    @POST("http://crm.school.example/api//homeMeal")
    fun getHomeMeal(): Call<BaseData<HomeData>>

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    fun getMealSummaries(@Field("type") type: String): Call<BaseData<List<CourseInfo>>>

    @FormUrlEncoded
    @POST("http://crm.school.example/api//smallBannal")
    fun getSmallBanner(@Field("client") client: String = "app"): Call<BaseData<Banner>>

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    fun getMealHistoryByType(@Field("type") type: String): Call<BaseData<List<LiveLesson>>>

    @POST("http://crm.school.example/api//homeGift")
    fun fetchGift(): Call<BaseData<GiftBean>>

    @POST("http://crm.school.example/api//appVersion")
    fun fetchVersion(): Call<BaseData<VersionBean>>
}
