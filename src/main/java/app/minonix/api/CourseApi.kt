/*
 * Declares the Retrofit service for course data: meals, topics, boutique items, live sessions and
 * their comments, study reports, video records and test records. Retrofit builds the
 * implementation, and each method posts to its own absolute URL. Methods marked form-encoded send
 * their parameters as form fields; the others send none. Each returns an unexecuted Call whose
 * body is parsed into BaseData wrapping the typed payload, so nothing is sent until the caller
 * executes or enqueues it. The interface holds no state and requires no order among its calls.
 */
package app.minonix.api

import app.api.response.BaseData
import app.minonix.api.live.AppointLive
import app.minonix.api.model.Boutique
import app.minonix.api.model.HistoryLive
import app.minonix.api.model.LiveInfo
import app.minonix.api.model.LiveItem
import app.minonix.api.model.Meal
import app.minonix.api.model.StudyReport
import app.minonix.api.model.TestHistory
import app.minonix.api.model.TestRecord
import app.minonix.api.model.TestUnit
import app.minonix.api.model.Topic
import app.minonix.api.model.TopicInfo
import app.minonix.api.model.Unit
import app.minonix.api.model.VideoRecord
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Kotlin default arguments are filled in by the caller before Retrofit sees the call, so a
 * defaulted field is still sent with its default value rather than left out.
 */
interface CourseApi {

    //meal模块
    @POST("https://crm.school.example/api//myMealList")
    fun getMyMeals(): Call<BaseData<List<Meal>>>

    //topic模块
    @FormUrlEncoded
    @POST("https://crm.school.example/api//topicList")
    fun getTopicList(
            @Field("mealId") mealId: String = "",
            @Field("dueTime") dueTime: String = ""
    ): Call<BaseData<List<Topic>>>

    /**
     * courseId is sent under the name courseId, while the result is a TopicInfo.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//topicInfo")
    fun getTopicInfo(@Field("courseId") courseId: Int): Call<BaseData<TopicInfo>>

    //boutique模块
    @FormUrlEncoded
    @POST("https://crm.school.example/api//boutiqueList")
    fun getBoutiqueList(
            @Field("mealId") mealId: String = "",
            @Field("dueTime") dueTime: String = ""
    ): Call<BaseData<List<Boutique>>>

    //live模块
    @FormUrlEncoded
    @POST("https://crm.school.example/api//liveList")
    fun getLiveList(
            @Field("mealId") mealId: Int,
            @Field("dueTime") dueTime: String
    ): Call<BaseData<ArrayList<LiveItem>>>

    /**
     * Unlike getLiveList, this takes only mealId and sends no dueTime.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//myLiveList")
    fun getMyLiveList(
            @Field("mealId") mealId: Int
    ): Call<BaseData<ArrayList<LiveItem>>>

    @FormUrlEncoded
    @POST("https://crm.school.example/api//historyLiveDetail")
    fun getHistoryLiveDetail(
            @Field("liveId") liveId: Int
    ): Call<BaseData<ArrayList<HistoryLive>>>

    /**
     * No form encoding and no parameters, so the POST carries no fields.
     */
    @POST("https://crm.school.example/api//appointLiveList")
    fun getAppointLiveList(
    ): Call<BaseData<ArrayList<AppointLive>>>

    /**
     * All four fields are required; the result payload is untyped (Any), so only BaseData's own
     * fields are useful to callers.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//appointmentLive")
    fun appointLive(
            @Field("mealId") mealId: Int,
            @Field("liveId") liveId: Int,
            @Field("name") name: String,
            @Field("beginTime") beginTime: String
    ): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.school.example/api//liveInfo")
    fun getLiveInfo(
            @Field("liveId") liveId: Int
    ): Call<BaseData<LiveInfo>>

    /**
     * parentId defaults to 0, which is sent explicitly for a top-level comment.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//addComment")
    fun addComment(
            @Field("videoId") videoId: Int,
            @Field("content") content: String,
            @Field("parentId") parentId: Int = 0
    ): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.school.example/api//commentLists")
    fun getComments(
            @Field("videoId") videoId: Int
    ): Call<BaseData<ArrayList<TopicInfo.Comment>>>

    /**
     * Takes a single id and returns a list of the same TopicInfo.Comment type as getComments.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//commentListsDetail")
    fun getCommentDetail(
            @Field("id") id: Int
    ): Call<BaseData<ArrayList<TopicInfo.Comment>>>

    /**
     * Sends only commentId.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//dodianzan")
    fun likeComment(
            @Field("commentId") commentId: Int
    ): Call<BaseData<Any>>

    //report模块
    @FormUrlEncoded
    @POST("https://crm.school.example/api//myStudyReport")
    fun getStudyReport(
            @Field("unitId") unitId: Int = 0,
            @Field("unitName") unitName: String = ""
    ): Call<BaseData<List<StudyReport>>>

    /**
     * No parameters are sent.
     */
    @POST("https://crm.school.example/api//share/study")
    fun shareStudy(): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.school.example/api//getUnit")
    fun getUnits(
            @Field("mealId") mealId: Int
    ): Call<BaseData<List<Unit>>>

    /**
     * All eight fields are required; the two times travel as strings and the other six as
     * integers.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//addVideoRecord")
    fun addVideoRecord(
            @Field("mealId") mealId: Int,
            @Field("courseVideoId") courseVideoId: Int,
            @Field("duration") duration: Int,
            @Field("endPoint") endPoint: Int,
            @Field("totalTime") totalTime: Int,
            @Field("state") state: Int,
            @Field("startTime") startTime: String,
            @Field("endTime") endTime: String
    ): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("https://crm.school.example/api//myVideoRecordList")
    fun getMyVideoRecords(
            @Field("type") type: Int?
    ): Call<BaseData<List<VideoRecord>>>

    /**
     * All ids travel in one string field.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//delVideoRecord")
    fun deleteVideoRecords(
            @Field("ids") ids: String
    ): Call<BaseData<Any>>

    /**
     * The payload is a bare Int.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//videoSecurity")
    fun checkVideoSecurity(
            @Field("mealId") mealId: Int,
            @Field("videoId") videoId: Int
    ): Call<BaseData<Int>>

    //test模块

    @FormUrlEncoded
    @POST("https://crm.school.example/api//testRecord/testCollect")
    fun getTestCollects(
            @Field("mealId") mealId: Int = 0
    ): Call<BaseData<List<TestRecord>>>

    /**
     * mealId defaults to 0, matching getTestCollects.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//testRecord/testError")
    fun getTestErrors(
            @Field("mealId") mealId: Int = 0
    ): Call<BaseData<List<TestRecord>>>

    /**
     * No parameters are sent, yet the response is typed as a list of TestRecord.
     */
    @POST("https://crm.school.example/api//testRecord/deleteAllCollect")
    fun deleteAllCollects(): Call<BaseData<List<TestRecord>>>

    /**
     * Takes no meal id, unlike getTestUnits, though both return TestUnit lists.
     */
    @POST("https://crm.school.example/api//testRecord/type")
    fun type(): Call<BaseData<List<TestUnit>>>

    @POST("https://crm.school.example/api//testRecord/deleteAllError")
    fun deleteAllErrors(): Call<BaseData<List<TestRecord>>>

    /**
     * Form-encoded with a defaulted mealId, unlike the parameterless type() call.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//testRecord/unit")
    fun getTestUnits(@Field("mealId") mealId: Int = 0): Call<BaseData<List<TestUnit>>>


    /**
     * unitId follows two defaulted parameters and has none of its own, so a caller relying on the
     * defaults must pass it by name, e.g. getTestHistory(unitId = 3) sends mealId 0, type 0,
     * unitId 3.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//testRecord/testHistory")
    fun getTestHistory(@Field("mealId") mealId: Int = 0, @Field("type") type: Int = 0, @Field("unitId") unitId: Int): Call<BaseData<List<TestHistory>>>

    /**
     * Posts to the same URL as getTestHistory but omits the type field entirely, instead of
     * sending it as 0.
     */
    @FormUrlEncoded
    @POST("https://crm.school.example/api//testRecord/testHistory")
    fun getTestHistoryByUnit(@Field("mealId") mealId: Int = 0, @Field("unitId") unitId: Int): Call<BaseData<List<TestHistory>>>


}
