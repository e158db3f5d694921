package app.message

import app.common.api.BaseData
import app.message.model.NewMessage
import app.message.model.WechatMessage
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.POST as o_2
import retrofit2.Call as d_2

interface MessageApi {
    @o_2("http://app.service.example/wechatMsg")
    fun getWechatMessages(): d_2<BaseData<WechatMessage>>

    @o_2("http://app.service.example/myNewMsg")
    @e_2
    fun getNewMessages(
        @c_2("mtype") mtype: Int,
        @c_2("currentPage") currentPage: Int,
        @c_2("pageSize") pageSize: Int): d_2<BaseData<NewMessage>>

    @o_2("http://app.service.example/updateMessageStatus")
    @e_2
    fun markMessageRead(@c_2("messageId") messageId: Int): d_2<BaseData<Any>>

    @o_2("http://app.service.example/updateMyNewMsgStatus")
    @e_2
    fun markNewMessagesRead(@c_2("mtype") mtype: Int): d_2<BaseData<Any>>
}
