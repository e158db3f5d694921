/*
 * ApiService implements ClassGroupApi by delegating to a single Retrofit proxy built when the
 * object is first used. The absolute @POST URL takes the place of the base URL.
 */
package app.common.core.data.remote

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.POST

interface ClassGroupApi {
    @POST("https://app.example/classGroup")
    fun classGroupInfo(): Call<BaseData<ClassGroup>>
}

object ApiService : ClassGroupApi by Retrofit.Builder()
    .baseUrl("https://app.example/")
    .addConverterFactory(ApiClientFactory.converterFactory)
    .client(NetworkConfig.apiClient)
    .build()
    .create(ClassGroupApi::class.java)
