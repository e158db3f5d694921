/*
 * Declares the class-task, answer, like, comment, clock and message calls as Retrofit methods that
 * return Call. The Kotlin parameter names often differ from the form keys actually sent, so read
 * each @Field key rather than the argument name. Retrofit skips nullable parameters when they are
 * null, and every reply comes wrapped in BaseData.
 */
package app.network.api

import app.classwork.model.AnswerDetail
import app.classwork.model.ClassDynamic
import app.classwork.model.ClassInfo
import app.classwork.model.ClassRecord
import app.classwork.model.ClassTaskItem
import app.classwork.model.ClockItem
import app.classwork.model.CommentCounts
import app.classwork.model.SaveAnswerResult
import app.comment.model.TaskDetail
import app.common.api.BaseData
import app.ring.model.RingDetail
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CircleRepository {
    /**
     * taskId is sent under the key id, with studentId alongside it.
     */
    @FormUrlEncoded @POST("http://api.example/wechatFabulous/queryTaskDetail")
    fun queryTaskDetail(@Field("id") taskId: Int, @Field("studentId") studentId: Int): Call<BaseData<TaskDetail>>

    /**
     * Both unliking and liking send the answer id under the key wechatAnswerId.
     */
    @FormUrlEncoded @POST("http://api.example/concelFabulous")
    fun cancelFabulous(@Field("wechatAnswerId") answerId: Int): Call<BaseData<Any>>

    @FormUrlEncoded @POST("http://api.example/insertDianzan")
    fun giveThumbsUp(@Field("wechatAnswerId") answerId: Int): Call<BaseData<Any>>

    /**
     * All eight fields are always sent. addCommentState goes out as is_comment, identity as
     * commentIdentity, fileUrl as commentOtherFile and voiceDuration as state. An empty text or
     * file still sends its key.
     */
    @FormUrlEncoded @POST("http://api.example/comment")
    fun postComment(@Field("is_comment") addCommentState: Int, @Field("wechat_answer_id") answerId: Int, @Field("commentIdentity") identity: Int, @Field("toStudentId") toStudent: Int, @Field("toCommentIdentity") toCommentIdentity: Int, @Field("commentText") message: String, @Field("commentOtherFile") fileUrl: String, @Field("state") voiceDuration: Int): Call<BaseData<Any>>

    @FormUrlEncoded @POST("http://api.example/updateAllMsgStatus")
    fun updateAllMessagesStatus(@Field("messageType") messageType: Int): Call<BaseData<Any>>

    @FormUrlEncoded @POST("http://api.example/feedbackClockDetail")
    fun queryFeedbackClockDetail(@Field("answerId") id: Int): Call<BaseData<AnswerDetail>>

    /**
     * classId is sent as ringId; pageIndex goes as currentPage, alongside pageSize.
     */
    @FormUrlEncoded @POST("http://api.example/allFeedbackClock")
    fun queryAllFeedbackClock(@Field("ringId") classId: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int): Call<BaseData<ClassRecord>>

    @FormUrlEncoded @POST("http://api.example/queryRingDetail")
    fun queryRingDetail(@Field("ringId") classId: Int): Call<BaseData<RingDetail>>

    /**
     * A null messageType drops mtype from the form. This uses the same path as
     * RingApiService.getMessageInfo, but it is paged and returns a list of ClassDynamic.
     */
    @FormUrlEncoded @POST("http://api.example/getmessgeInfo")
    fun queryMessages(@Field("mtype") messageType: Int?, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int): Call<BaseData<ArrayList<ClassDynamic>>>

    @FormUrlEncoded @POST("http://api.example/getNowCanClock")
    fun queryClockableNow(@Field("ringId") classId: Int): Call<BaseData<ArrayList<ClockItem>>>

    @FormUrlEncoded @POST("http://api.example/updateMessageStatus")
    fun updateMessageStatus(@Field("messageId") messageId: Int): Call<BaseData<Any>>

    @FormUrlEncoded @POST("http://api.example/deleteReleaseTask")
    fun deleteReleaseTask(@Field("taskId") taskId: Int): Call<BaseData<Any>>

    /**
     * The caller builds the multipart parts, and they are sent unchanged.
     */
    @Multipart @POST("http://api.example/feedbackClock")
    fun sendFeedbackClock(@Part body: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * The reply carries a SaveAnswerResult rather than Any.
     */
    @Multipart @POST("http://api.example/saveStudentAnswer")
    fun saveStudentAnswer(@Part body: List<MultipartBody.Part>): Call<BaseData<SaveAnswerResult>>

    /**
     * Uses the same path and reply type as RingApiService.commentInClass.
     */
    @Multipart @POST("http://api.example/classComment/comment")
    fun classComment(@Part body: List<MultipartBody.Part>): Call<BaseData<ArrayList<app.comment.model.Comment>>>

    /**
     * answerId is nullable and left out when null; taskId goes under the key id.
     */
    @FormUrlEncoded @POST("http://api.example/queryAnswerByTaskId")
    fun queryAnswersByTaskId(@Field("id") taskId: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int, @Field("answerId") answerId: Int?): Call<BaseData<ClassRecord>>

    @FormUrlEncoded @POST("http://api.example/queryClassInfo")
    fun queryClassInfo(@Field("ringId") classId: Int): Call<BaseData<ClassInfo>>

    /**
     * theme is optional: null omits it, while an empty string still sends the key.
     */
    @FormUrlEncoded @POST("http://api.example/queryClassTask")
    fun queryClassTasks(@Field("ringId") classId: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int, @Field("theme") theme: String?): Call<BaseData<ArrayList<ClassTaskItem>>>

    @FormUrlEncoded @POST("http://api.example/updateAnswerById")
    fun updateAnswerById(@Field("answerId") answerId: Int): Call<BaseData<Any>>

    @FormUrlEncoded @POST("http://api.example/queryAnswerById")
    fun queryAnswerById(@Field("answerId") answerId: Int): Call<BaseData<AnswerDetail>>

    /**
     * memberId is sent as userId and omitted when null.
     */
    @FormUrlEncoded @POST("http://api.example/queryHisClock")
    fun queryHistoryClock(@Field("userId") memberId: Int?, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int): Call<BaseData<ArrayList<AnswerDetail>>>

    /**
     * Paged like queryMessages, but messageType is always sent and the reply is CommentCounts.
     */
    @FormUrlEncoded @POST("http://api.example/unReadRingSum")
    fun queryUnreadRingSummary(@Field("mtype") messageType: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int): Call<BaseData<CommentCounts>>

    /**
     * Posts to deleteComment, a different path from RingApiService's delComment.
     */
    @FormUrlEncoded @POST("http://api.example/deleteComment")
    fun deleteComment(@Field("commentId") commentId: Int): Call<BaseData<Any>>

    /**
     * year and month go out as strings here, while RingApiService.queryClockTime sends them as
     * ints.
     */
    @FormUrlEncoded @POST("http://api.example/wechatFabulous/queryMyClassAnswer")
    fun queryMyClassAnswers(@Field("classId") classId: Int, @Field("studentId") studentId: Int, @Field("type") type: String, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int, @Field("year") year: String, @Field("month") month: String): Call<BaseData<List<AnswerDetail>>>

    /**
     * clockTime is sent as a string, in whatever format the caller builds.
     */
    @FormUrlEncoded @POST("http://api.example/queryClassAnswer")
    fun queryClockAnswers(@Field("ringId") classId: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int, @Field("clockTime") clockTime: String): Call<BaseData<ClassRecord>>
}
