/*
 * Builds one private Retrofit client for the message list and exposes a single pass-through call,
 * so callers get a Call they must execute or enqueue themselves. Gson reads the page into
 * MessagePage.
 */
package com.privelix.net.api

import app.api.response.BaseData
import app.http.logging.NetworkConfig
import com.minonix.app.api.message.bean.MessageBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The notices of the message list: type 1 course notices, 2 system messages, a page at a time. */
object MessageService {

    class MessagePage {
        /**
         * Starts as an empty list, so a response page without a list field still reads as no
         * messages.
         */
        var list: ArrayList<MessageBean> = arrayListOf()
    }

    private interface Api {
        @FormUrlEncoded
        @POST("messageList")
        fun getMessageList(@Field("type") type: Int, @Field("currentPage") currentPage: Int, @Field("pageSize") pageSize: Int): Call<BaseData<MessagePage>>
    }

    /**
     * Created once, on first use of the object; the relative path messageList resolves against
     * this base URL.
     */
    private val api = Retrofit.Builder()
        .baseUrl("http://app.school.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(Api::class.java)

    /**
     * Forwards the arguments unchanged; the request is not sent until the returned Call is run.
     */
    fun getMessageList(type: Int, currentPage: Int, pageSize: Int) = api.getMessageList(type, currentPage, pageSize)
}
