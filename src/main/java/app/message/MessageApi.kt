/*
 * Declares Retrofit endpoints for reading message lists and marking messages read; each annotation
 * holds an absolute URL, which Retrofit uses as-is rather than resolving against a base URL.
 */
package app.message

import app.common.api.BaseData
import app.message.model.NewMessage
import app.message.model.WechatMessage
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.Call

interface MessageApi {
    @POST("http://app.service.example/wechatMsg")
    fun getWechatMessages(): Call<BaseData<WechatMessage>>

    /**
     * Results are paged by currentPage and pageSize and filtered by mtype, which is the same kind
     * of value that markNewMessagesRead takes.
     */
    @POST("http://app.service.example/myNewMsg")
    @FormUrlEncoded
    fun getNewMessages(
        @Field("mtype") mtype: Int,
        @Field("currentPage") currentPage: Int,
        @Field("pageSize") pageSize: Int): Call<BaseData<NewMessage>>

    @POST("http://app.service.example/updateMessageStatus")
    @FormUrlEncoded
    fun markMessageRead(@Field("messageId") messageId: Int): Call<BaseData<Any>>

    @POST("http://app.service.example/updateMyNewMsgStatus")
    @FormUrlEncoded
    fun markNewMessagesRead(@Field("mtype") mtype: Int): Call<BaseData<Any>>
}
