/*
 * Wraps a Retrofit client for the level-test assessment calls: reading the state, booking,
 * fetching a table's live class, and fetching a test record's report. The public functions return
 * Calls that have not run yet, so the caller decides whether to execute or enqueue them and
 * unwraps the BaseData itself. The client uses the shared apiClient.
 */
package com.privelix.api.home

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import com.privelix.api.home.bean.GetLevelTestResultBean
import com.privelix.api.home.bean.HomeLevelTestBean
import com.privelix.api.home.bean.LiveClassBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** 等级测试评估：状态、预约老师、评估课堂、评估报告 */
object HomeApi {
    /**
     * Each endpoint gives an absolute URL in its annotation, and Retrofit uses that instead of the
     * base URL.
     */
    private interface Api {
        @POST("http://app.service.example/levelTest/state")
        fun getHomeLevelTest(): Call<BaseData<HomeLevelTestBean>>

        @POST("http://app.service.example/levelTest/appointment")
        fun appointment(): Call<BaseData<HomeLevelTestBean>>

        /**
         * FormUrlEncoded is required for the Field parameter to be sent as a form body.
         */
        @FormUrlEncoded
        @POST("http://app.service.example/levelTest/liveClass")
        fun getLiveClass(@Field("tableId") tableId: Int): Call<BaseData<LiveClassBean>>

        @FormUrlEncoded
        @POST("http://app.service.example/levelTest/result")
        fun getLevelTestResult(@Field("testRecordId") testRecordId: Int): Call<BaseData<GetLevelTestResultBean>>
    }

    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(Api::class.java)

    fun getHomeLevelTest() = api.getHomeLevelTest()

    fun appointment() = api.appointment()

    fun getLiveClass(tableId: Int) = api.getLiveClass(tableId)

    fun getLevelTestResult(testRecordId: Int) = api.getLevelTestResult(testRecordId)
}
