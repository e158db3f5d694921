/*
 * Declares the circle endpoints and exposes them through the CircleApiService object, which
 * delegates to a Retrofit implementation, so callers write CircleApiService.queryRingDetail(id).
 * Each method form-encodes its fields and returns an unstarted Call whose body the shared
 * converter factory reads into BaseData.
 */
package com.renvatec.sdk.circle.fragment.api.circle

import app.common.api.BaseData
import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import com.renvatec.sdk.circle.fragment.api.circle.bean.MyRingList
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryRingMember
import com.renvatec.sdk.circle.fragment.api.circle.bean.RingDetailBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The circle endpoints of the circle screens. */
interface CircleService {
    /**
     * Returns the circle's members as QueryRingMember entries, filtered by the type field.
     */
    @FormUrlEncoded
    @POST("queryRingMember")
    fun queryRingMember(@Field("ringId") ringId: Int, @Field("type") type: Int): Call<BaseData<ArrayList<QueryRingMember>>>

    /** The circles of [userId] (null: mine) of ring type [rtype] (0: all). */
    @FormUrlEncoded
    @POST("queryWeCharMyRing")
    fun getCreatedCircles(@Field("userId") userId: Int?, @Field("rtype") rtype: Int): Call<BaseData<MyRingList>>

    /**
     * Same path and fields as getCreatedCircles, so the response is read into MyRingList the same
     * way; a null userId is left out of the form, since Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("queryWeCharMyRing")
    fun getFocusCircles(@Field("userId") userId: Int?, @Field("rtype") rtype: Int): Call<BaseData<MyRingList>>

    @FormUrlEncoded
    @POST("queryRingDetail")
    fun queryRingDetail(@Field("ringId") ringId: Int): Call<BaseData<RingDetailBean>>

    /**
     * Sends only the ringId; the result data is typed Any, as nothing in it is read as a
     * structure.
     */
    @FormUrlEncoded
    @POST("cancleCareRing")
    fun cancelCare(@Field("ringId") ringId: Int): Call<BaseData<Any>>
}

/**
 * The Retrofit client is built when the object is first accessed.
 */
object CircleApiService : CircleService by Retrofit.Builder()
    .baseUrl("https://app.example/")
    .addConverterFactory(ApiClientFactory.converterFactory)
    .client(NetworkConfig.apiClient)
    .build()
    .create(CircleService::class.java)
