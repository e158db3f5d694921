/*
 * Declares the circle search endpoints as a Retrofit interface. The companion object delegates
 * every call to one Retrofit proxy, so callers write SearchApi.search(...) directly. Response
 * fields are mapped by their SerializedName keys and start as empty lists or empty strings.
 */
package com.renvatec.sdk.circle.fragment.data.api

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The circle search: hot and history keywords, clearing the history, and the search itself. */
interface SearchApi {
    @POST("http://app.school.example/searchHistoryAndHot")
    fun searchKeyWords(): Call<BaseData<SearchKeyWords>>

    @POST("http://app.school.example/clearHistory")
    fun deleteSearchHistory(): Call<BaseData<Any>>

    /** subject "dongtai" gives posts, "ring" circles. */
    @FormUrlEncoded
    @POST("http://app.school.example/search")
    fun search(@Field("word") word: String, @Field("start") start: Int, @Field("row") row: Int, @Field("subject") subject: String): Call<BaseData<SearchResult>>

    class SearchKeyWords {
        @SerializedName("hot")
        var hot: List<String> = emptyList()
        @SerializedName("history")
        var history: List<String> = emptyList()

        // Returns the same list as hot, with no copy made.
        fun hotKeyWords() = hot
        fun historyKeyWords() = history
    }

    class SearchResult {
        /**
         * The JSON key "dongtai" fills posts.
         */
        @SerializedName("dongtai")
        var posts: List<SearchItem> = emptyList()
        @SerializedName("rings")
        var rings: List<SearchItem> = emptyList()
    }

    class SearchItem {
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("content")
        var content: String = ""
        @SerializedName("stuName")
        var stuName: String = ""
        @SerializedName("ringName")
        var ringName: String = ""
        @SerializedName("ringDesc")
        var ringDesc: String = ""
    }

    /**
     * The proxy is built once, when the companion initializes, and all calls share its client and
     * converter.
     */
    companion object : SearchApi by Retrofit.Builder()
        .baseUrl("http://app.school.example/")
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(SearchApi::class.java)
}
