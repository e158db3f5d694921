/*
 * Declares the Retrofit endpoints for post feeds and ring permissions. Each method returns an
 * unexecuted Call whose body is wrapped in BaseData. The URLs are absolute, so they replace the
 * base URL of whatever Retrofit instance creates this interface.
 */
package app.circle.dynamic.api

import app.circle.model.CirclePost
import app.circle.model.DongtaiPage
import app.circle.model.RingPermission
import app.common.api.BaseData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DongtaiApi {
    @FormUrlEncoded
    @POST("http://app.service.example/queryDongtai")
    fun queryDongtai(@Field("userId")userId:Int?,@Field("currentPage")currentPage:Int,@Field("pageSize")pageSize:Int=10): Call<BaseData<ArrayList<CirclePost>>>


    @POST("http://app.service.example/myRingCanDo")
    fun getRingPermissions(): Call<BaseData<List<RingPermission>>>

    @FormUrlEncoded
    @POST("http://app.service.example/getDongtai")
    fun getDongtai(@Field("type")type: Int,@Field("pageNum")pageNum: Int,@Field("pageSize")pageSize: Int =20,@Field("ringId")ringId: Int): Call<BaseData<DongtaiPage>>
}
