/*
 * Gives callers one shared ContentService to use directly: the object builds one Retrofit instance
 * with the app's converter and HTTP client, creates a proxy from the interface, and passes each
 * call straight through to it. Kotlin sets the object up on first access, and retrofit is declared
 * before service because the properties initialise in that order.
 */
package app.network.content

import app.http.factory.ApiClientFactory
import app.http.NetworkConfig
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContentServiceImpl : ContentService {

    private val retrofit =  Retrofit.Builder()
        .baseUrl("http://crm.school.example/api/")
        .addConverterFactory(ApiClientFactory.create())
        .client(NetworkConfig.apiClient)
        .build()

    /**
     * The proxy builds every request from the annotations on ContentService, the interface given
     * to create; each override below only forwards its arguments.
     */
    private val service = retrofit.create(ContentService::class.java)

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    override fun getMealsWithLimit(@Field("type") type: String, @Field("limit") limit: String) = service.getMealsWithLimit(type, limit)

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    override fun getMealsByType(@Field("type") type: String) = service.getMealsByType(type)

    @POST("http://crm.school.example/api//share/app")
    override fun getShareInfo() = service.getShareInfo()

    @FormUrlEncoded
    @POST("http://crm.school.example/api//bannalList")
    override fun getBanners(@Field("client") client: String) = service.getBanners(client)

    @POST("http://crm.school.example/api//homeAd")
    override fun getHomeAd() = service.getHomeAd()

    @POST("http://crm.school.example/api//historyLiveList")
    override fun getLiveHistory() = service.getLiveHistory()

    @POST("http://crm.school.example/api//homeMeal")
    override fun getHomeMeal() = service.getHomeMeal()

    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    override fun getMealSummaries(@Field("type") type: String) = service.getMealSummaries(type)

    @FormUrlEncoded
    @POST("http://crm.school.example/api//smallBannal")
    override fun getSmallBanner(@Field("client") client: String) = service.getSmallBanner(client)


    @FormUrlEncoded
    @POST("http://crm.school.example/api//allMeal")
    override fun getMealHistoryByType(@Field("type") type: String) = service.getMealHistoryByType(type)

    override fun fetchGift() = service.fetchGift()

    override fun fetchVersion() = service.fetchVersion()


}
