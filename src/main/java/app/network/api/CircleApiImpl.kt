/*
 * Wraps the class-circle HTTP endpoints in one object that implements CircleRepository by
 * forwarding every override to a Retrofit proxy of that same interface. Three helper functions
 * build multipart bodies from text, numbers and files. They then pass the built parts to
 * sendFeedbackClock, saveStudentAnswer or classComment. The other methods are form-encoded
 * requests whose Kotlin parameters are renamed to the server's field names. Each method returns an
 * unstarted Retrofit Call, so nothing goes over the network until the caller runs execute or
 * enqueue on it.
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
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import app.http.logging.addStringField
import app.ring.model.RingDetail
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

/**
 * As an object, it has one instance and one service proxy that every caller shares; the first
 * access runs the initializer below.
 */
object CircleApiImpl : CircleRepository {
    private val service: CircleRepository = Retrofit.Builder()
        .baseUrl("http://api.example")
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(CircleRepository::class.java)

    /** Builds the multipart form for a clock-in answer and posts it to feedbackClock. */
    fun submitAnswer(attaches: List<File>?, text: String = "", ringId: Int = 0, state: String = "1") =
        MultipartBody.Builder()
            .addStringField("answerText", text)
            .addNumberField("ringId", ringId)
            .addStringField("state", state)
            .also { builder ->
                attaches?.forEach {
                    // Every attachment goes under the same part name taskOther, so the server
                    // receives repeated parts in list order. A null or empty list adds no file
                    // part, and the request carries only the three text fields.
                    builder.addFormDataFile("taskOther", it)
                }
            }
            .build()
            .let { body -> sendFeedbackClock(body.parts) }

    /** Builds the multipart form for a task answer and posts it to saveStudentAnswer. */
    fun submitWechatAnswer(wechatTaskId: Int, attaches: List<File>?, text: String = "", state: String = "1") =
        MultipartBody.Builder()
            .addNumberField("wechatTaskId", wechatTaskId)
            .addStringField("answerText", text)
            .addStringField("state", state)
            .also { builder ->
                attaches?.forEach {
                    // Attachments are handled the same way as in submitAnswer. The difference is
                    // that the body starts with wechatTaskId instead of ringId and goes to
                    // saveStudentAnswer, whose reply is decoded as SaveAnswerResult rather than
                    // Any.
                    builder.addFormDataFile("taskOther", it)
                }
            }
            .build()
            .let { body -> saveStudentAnswer(body.parts) }

    /** Multipart comment on a clock-in answer (text, or one picture/voice/video file of [type]); answers the comment list. */
    fun comment(isComment: Boolean, answerId: Int, commentIdentity: Int, toCommentId: Int, toStudentId: Int, text: String, file: File?, type: Int, position: Int, isFeedback: Int) =
        MultipartBody.Builder()
            .addNumberField("wechatAnswerId", answerId)
            .addNumberField("isComment", if (isComment) 1 else 2)
            .addNumberField("commentIdentity", commentIdentity)
            .addNumberField("toCommentId", toCommentId)
            .addNumberField("toStudentId", toStudentId.takeIf { it != 0 })
            .addStringField("commentText", text)
            .addNumberField("state", type)
            .addNumberField("isFeedback", isFeedback)
            .addFormDataFile("commentOtherFile", file)
            .build()
            .let { body -> classComment(body.parts) }

    /**
     * This is the target of comment(), which sends isComment as 1 for true and 2 for false. It
     * also passes null instead of a toStudentId of 0, carries type in the state field and attaches
     * the optional file as commentOtherFile. The reply is decoded as the comment list.
     */
    @Multipart
    @POST("http://api.example/classComment/comment")
    override fun classComment(@Part body: List<MultipartBody.Part>): Call<BaseData<ArrayList<app.comment.model.Comment>>> =
        service.classComment(body)

    /**
     * Both IDs travel as form fields, with the task ID under the name id.
     */
    @FormUrlEncoded
    @POST("http://api.example/wechatFabulous/queryTaskDetail")
    override fun queryTaskDetail(@Field("id") taskId: Int, @Field("studentId") studentId: Int): Call<BaseData<TaskDetail>> =
        service.queryTaskDetail(taskId, studentId)

    /**
     * Sends answerId in the single field wechatAnswerId, the same field giveThumbsUp uses, but to
     * a different path.
     */
    @FormUrlEncoded
    @POST("http://api.example/concelFabulous")
    override fun cancelFabulous(@Field("wechatAnswerId") answerId: Int): Call<BaseData<Any>> =
        service.cancelFabulous(answerId)

    /**
     * Sends one form field, wechatAnswerId; the reply body is left untyped as Any.
     */
    @FormUrlEncoded
    @POST("http://api.example/insertDianzan")
    override fun giveThumbsUp(@Field("wechatAnswerId") answerId: Int): Call<BaseData<Any>> =
        service.giveThumbsUp(answerId)

    /**
     * This is the form-encoded counterpart of comment(). The attachment goes as a string in
     * commentOtherFile instead of being uploaded, and voiceDuration is sent under state. Field
     * names mix snake case (is_comment, wechat_answer_id) with camel case, so each must match the
     * server exactly.
     */
    @FormUrlEncoded
    @POST("http://api.example/comment")
    override fun postComment(
        @Field("is_comment") addCommentState: Int, @Field("wechat_answer_id") answerId: Int,
        @Field("commentIdentity") identity: Int, @Field("toStudentId") toStudent: Int,
        @Field("toCommentIdentity") toCommentIdentity: Int, @Field("commentText") message: String,
        @Field("commentOtherFile") fileUrl: String, @Field("state") voiceDuration: Int
    ): Call<BaseData<Any>> =
        service.postComment(addCommentState, answerId, identity, toStudent, toCommentIdentity, message, fileUrl, voiceDuration)

    /**
     * A single messageType field is sent; no message ID is involved, unlike updateMessageStatus.
     */
    @FormUrlEncoded
    @POST("http://api.example/updateAllMsgStatus")
    override fun updateAllMessagesStatus(@Field("messageType") messageType: Int): Call<BaseData<Any>> =
        service.updateAllMessagesStatus(messageType)

    /**
     * The ID goes out as answerId, and the reply is decoded as AnswerDetail, as in
     * queryAnswerById.
     */
    @FormUrlEncoded
    @POST("http://api.example/feedbackClockDetail")
    override fun queryFeedbackClockDetail(@Field("answerId") id: Int): Call<BaseData<AnswerDetail>> =
        service.queryFeedbackClockDetail(id)

    /**
     * classId is sent as ringId, with currentPage and pageSize for paging, as in the other paged
     * queries here.
     */
    @FormUrlEncoded
    @POST("http://api.example/allFeedbackClock")
    override fun queryAllFeedbackClock(
        @Field("ringId") classId: Int,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int
    ): Call<BaseData<ClassRecord>> = service.queryAllFeedbackClock(classId, pageIndex, pageSize)

    /**
     * Sends classId as ringId and decodes the reply as RingDetail.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryRingDetail")
    override fun queryRingDetail(@Field("ringId") classId: Int): Call<BaseData<RingDetail>> =
        service.queryRingDetail(classId)

    /**
     * When messageType is null, Retrofit leaves the mtype field out of the form rather than
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("http://api.example/getmessgeInfo")
    override fun queryMessages(
        @Field("mtype") messageType: Int?,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int
    ): Call<BaseData<ArrayList<ClassDynamic>>> =
        service.queryMessages(messageType, pageIndex, pageSize)

    /**
     * ringId carries classId here too; the reply is a list of ClockItem.
     */
    @FormUrlEncoded
    @POST("http://api.example/getNowCanClock")
    override fun queryClockableNow(@Field("ringId") classId: Int): Call<BaseData<ArrayList<ClockItem>>> =
        service.queryClockableNow(classId)

    /**
     * Sends one message ID; updateAllMessagesStatus covers a whole type instead.
     */
    @FormUrlEncoded
    @POST("http://api.example/updateMessageStatus")
    override fun updateMessageStatus(@Field("messageId") messageId: Int): Call<BaseData<Any>> =
        service.updateMessageStatus(messageId)

    /**
     * Sends taskId alone; the reply body is not typed.
     */
    @FormUrlEncoded
    @POST("http://api.example/deleteReleaseTask")
    override fun deleteReleaseTask(@Field("taskId") taskId: Int): Call<BaseData<Any>> =
        service.deleteReleaseTask(taskId)

    /**
     * This is the target of submitAnswer; the whole parts list goes as one multipart request.
     */
    @Multipart
    @POST("http://api.example/feedbackClock")
    override fun sendFeedbackClock(@Part body: List<MultipartBody.Part>): Call<BaseData<Any>> =
        service.sendFeedbackClock(body)

    /**
     * This is the target of submitWechatAnswer and is the only multipart call with a typed reply.
     */
    @Multipart
    @POST("http://api.example/saveStudentAnswer")
    override fun saveStudentAnswer(@Part body: List<MultipartBody.Part>): Call<BaseData<SaveAnswerResult>> =
        service.saveStudentAnswer(body)

    /**
     * answerId is nullable, and Retrofit drops it from the form when it is null.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryAnswerByTaskId")
    override fun queryAnswersByTaskId(
        @Field("id") taskId: Int,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int,
        @Field("answerId") answerId: Int?
    ): Call<BaseData<ClassRecord>> = service.queryAnswersByTaskId(taskId, pageIndex, pageSize, answerId)

    /**
     * Sends classId as ringId and decodes the reply as ClassInfo.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryClassInfo")
    override fun queryClassInfo(@Field("ringId") classId: Int): Call<BaseData<ClassInfo>> =
        service.queryClassInfo(classId)

    /**
     * A null theme is omitted, so the request then carries only ringId and the paging fields.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryClassTask")
    override fun queryClassTasks(
        @Field("ringId") classId: Int, @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int, @Field("theme") theme: String?
    ): Call<BaseData<ArrayList<ClassTaskItem>>> =
        service.queryClassTasks(classId, pageIndex, pageSize, theme)

    /**
     * Sends answerId and returns an untyped reply.
     */
    @FormUrlEncoded
    @POST("http://api.example/updateAnswerById")
    override fun updateAnswerById(@Field("answerId") answerId: Int): Call<BaseData<Any>> =
        service.updateAnswerById(answerId)

    /**
     * Sends the same answerId field as updateAnswerById but reads the reply as AnswerDetail.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryAnswerById")
    override fun queryAnswerById(@Field("answerId") answerId: Int): Call<BaseData<AnswerDetail>> =
        service.queryAnswerById(answerId)

    /**
     * memberId travels as userId; a null value drops the field from the form.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryHisClock")
    override fun queryHistoryClock(
        @Field("userId") memberId: Int?,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int
    ): Call<BaseData<ArrayList<AnswerDetail>>> =
        service.queryHistoryClock(memberId, pageIndex, pageSize)

    /**
     * Unlike queryMessages, messageType is non-null here, so mtype is always sent.
     */
    @FormUrlEncoded
    @POST("http://api.example/unReadRingSum")
    override fun queryUnreadRingSummary(
        @Field("mtype") messageType: Int,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int
    ): Call<BaseData<CommentCounts>> = service.queryUnreadRingSummary(messageType, pageIndex, pageSize)

    /**
     * Sends the commentId field only.
     */
    @FormUrlEncoded
    @POST("http://api.example/deleteComment")
    override fun deleteComment(@Field("commentId") commentId: Int): Call<BaseData<Any>> =
        service.deleteComment(commentId)

    /**
     * type, year and month are strings that are passed through unchanged. The reply is a plain
     * List rather than an ArrayList.
     */
    @FormUrlEncoded
    @POST("http://api.example/wechatFabulous/queryMyClassAnswer")
    override fun queryMyClassAnswers(
        @Field("classId") classId: Int,
        @Field("studentId") studentId: Int,
        @Field("type") type: String,
        @Field("currentPage") pageIndex: Int,
        @Field("pageSize") pageSize: Int,
        @Field("year") year: String,
        @Field("month") month: String
    ): Call<BaseData<List<AnswerDetail>>> = service.queryMyClassAnswers(classId, studentId, type, pageIndex, pageSize, year, month)

    /**
     * clockTime is sent as a string, exactly as given, so its format depends on the caller.
     */
    @FormUrlEncoded
    @POST("http://api.example/queryClassAnswer")
    override fun queryClockAnswers(
        @Field("ringId") classId: Int, @Field("currentPage") pageIndex: Int, @Field("pageSize") pageSize: Int,
        @Field("clockTime") clockTime: String
    ): Call<BaseData<ClassRecord>> = service.queryClockAnswers(classId, pageIndex, pageSize, clockTime)
}
