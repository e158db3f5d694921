/*
 * Provides a single shared DongtaiApi that forwards every call to a Retrofit proxy built with the
 * app's shared converter and HTTP client. The proxy is built once, when the object is first
 * accessed.
 */
package app.circle.dynamic.api

import app.circle.model.CirclePost
import app.circle.model.DongtaiPage
import app.circle.model.RingPermission
import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import retrofit2.Call
import retrofit2.Retrofit

object RetrofitDongtaiApi:DongtaiApi{
    /**
     * Retrofit requires a base URL, but the absolute URLs on DongtaiApi override it for each
     * request.
     */
    private val api = "http://app.service.example".let {
        Retrofit.Builder()
            .baseUrl(it)
            .addConverterFactory(ApiClientFactory.converterFactory)
            .client(NetworkConfig.apiClient)
            .build()
            .create(DongtaiApi::class.java)
    }

    override fun queryDongtai(userId: Int?, currentPage: Int, pageSize: Int): Call<BaseData<ArrayList<CirclePost>>> =
            api.queryDongtai(userId,currentPage,pageSize)

    override fun getRingPermissions(): Call<BaseData<List<RingPermission>>> = api.getRingPermissions()
    /**
     * The overrides inherit the interface defaults, so getDongtai(1, 1, ringId = 3) still sends
     * pageSize 20.
     */
    override fun getDongtai(type: Int, pageNum: Int, pageSize: Int, ringId: Int):Call<BaseData<DongtaiPage>> =
            api.getDongtai(type,pageNum,pageSize,ringId)
}
