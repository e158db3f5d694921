/*
 * Declares the home search call and builds its Retrofit client. The call's relative path resolves
 * against the base URL, and the client uses the shared converter factory and
 * NetworkConfig.apiClient.
 */
package app.search

import app.api.response.BaseData
import app.course.model2.MealPackage
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** 首页搜索 */
interface SearchClient {

    @FormUrlEncoded
    @POST("homeSearch")
    fun search(@Field("word") word: String): Call<BaseData<List<MealPackage>>>

    companion object {
        // lazy is synchronized by default, so concurrent first uses build only one client.
        val instance: SearchClient by lazy {
            Retrofit.Builder()
                .baseUrl("http://crm.school.example/api/")
                .addConverterFactory(ApiClientFactory.create())
                .client(NetworkConfig.apiClient)
                .build()
                .create(SearchClient::class.java)
        }
    }
}
