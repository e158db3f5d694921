/*
 * Declares the search endpoints and exposes them through the companion object, so callers write
 * SearchApi.hotSearch() without building a client. Each method returns an unstarted Retrofit Call
 * whose JSON Gson reads into BaseData.
 */
package com.privelix.data.api

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SearchApi {

    @POST("http://app.school.example/hotSearch")
    fun hotSearch(): Call<BaseData<List<String>>>

    @FormUrlEncoded
    @POST("http://app.school.example/searchHistory")
    fun searchHistory(@Field("userId") userId: Int): Call<BaseData<List<String>>>

    @FormUrlEncoded
    @POST("http://app.school.example/deleteSearchHistory")
    fun deleteSearchHistory(@Field("userId") userId: Int, @Field("word") word: String): Call<BaseData<Any>>

    /**
     * All three paths are absolute URLs, which Retrofit uses as given, so this base URL would only
     * apply to relative paths.
     */
    companion object : SearchApi by Retrofit.Builder()
        .baseUrl("http://app.school.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(SearchApi::class.java)
}
