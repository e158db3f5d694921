/*
 * Exposes the course, test-record, live, comment and video-record calls of one HTTP API as a
 * singleton that implements CourseApi by delegation. The first access to the object runs its init
 * block, which builds one Retrofit instance and the generated CourseApi proxy. Each override then
 * passes its arguments straight to that proxy and returns its result unchanged. All callers share
 * that one proxy and the client from NetworkConfig, and no setup call is needed before use.
 */
package app.api.course

import app.http.factory.ApiClientFactory
import app.http.NetworkConfig
import app.minonix.api.CourseApi
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

// Forwards every call to the Retrofit-generated CourseApi implementation.
object CourseApiClient : CourseApi {
    /**
     * Assigned once in init and never replaced, so every call reuses the same generated proxy.
     */
    private val api: CourseApi

    init {
        // Retrofit asks converter factories in the order they were added, so the Gson factory is
        // consulted before the one from ApiClientFactory.
        val retrofit = Retrofit.Builder()
            .baseUrl("http://crm.example/vcapi/")
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ApiClientFactory.create())
            .client(NetworkConfig.apiClient)
            .build()

        // create requires CourseApi to be an interface. The returned proxy turns each method call
        // into an HTTP request built from that interface's declarations.
        api = retrofit.create(CourseApi::class.java)
    }

    @POST("http://crm.example/vcapi//testRecord/deleteAllCollect")
    override fun deleteAllCollects() = api.deleteAllCollects()

    /**
     * Uses the same testHistory path as getTestHistory but sends only mealId and unitId, with no
     * type field.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//testRecord/testHistory")
    override fun getTestHistoryByUnit(@Field("mealId") mealId: Int, @Field("unitId") unitId: Int) =
        api.getTestHistoryByUnit(mealId, unitId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//liveInfo")
    override fun getLiveInfo(@Field("liveId") liveId: Int) = api.getLiveInfo(liveId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//myStudyReport")
    override fun getStudyReport(@Field("unitId") unitId: Int, @Field("unitName") unitName: String) =
        api.getStudyReport(unitId, unitName)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//testRecord/testError")
    override fun getTestErrors(@Field("mealId") mealId: Int) = api.getTestErrors(mealId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//delVideoRecord")
    override fun deleteVideoRecords(@Field("ids") ids: String) = api.deleteVideoRecords(ids)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//commentListsDetail")
    override fun getCommentDetail(@Field("id") id: Int) = api.getCommentDetail(id)

    @POST("http://crm.example/vcapi//appointLiveList")
    override fun getAppointLiveList() = api.getAppointLiveList()

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//testRecord/testCollect")
    override fun getTestCollects(@Field("mealId") mealId: Int) = api.getTestCollects(mealId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//getUnit")
    override fun getUnits(@Field("mealId") mealId: Int) = api.getUnits(mealId)

    @POST("http://crm.example/vcapi//share/study")
    override fun shareStudy() = api.shareStudy()

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//myLiveList")
    override fun getMyLiveList(@Field("mealId") mealId: Int) = api.getMyLiveList(mealId)

    /**
     * parentId is always sent as a field, so a comment with no parent still needs some Int value
     * here.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//addComment")
    override fun addComment(
        @Field("videoId") videoId: Int,
        @Field("content") content: String,
        @Field("parentId") parentId: Int
    ) = api.addComment(videoId, content, parentId)

    @POST("http://crm.example/vcapi//testRecord/deleteAllError")
    override fun deleteAllErrors() = api.deleteAllErrors()

    /**
     * The eight values are forwarded by position, so this parameter order must match CourseApi's
     * addVideoRecord. Swapping two Int or two String parameters would still compile but would send
     * the values under the wrong field names.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//addVideoRecord")
    override fun addVideoRecord(
        @Field("mealId") mealId: Int,
        @Field("courseVideoId") courseVideoId: Int,
        @Field("duration") duration: Int,
        @Field("endPoint") endPoint: Int,
        @Field("totalTime") totalTime: Int,
        @Field("state") state: Int,
        @Field("startTime") startTime: String,
        @Field("endTime") endTime: String
    ) = api.addVideoRecord(mealId, courseVideoId, duration, endPoint, totalTime, state, startTime, endTime)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//testRecord/unit")
    override fun getTestUnits(@Field("mealId") mealId: Int) = api.getTestUnits(mealId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//myVideoRecordList")
    override fun getMyVideoRecords(@Field("type") type: Int?) = api.getMyVideoRecords(type)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//videoSecurity")
    override fun checkVideoSecurity(@Field("mealId") mealId: Int, @Field("videoId") videoId: Int) =
        api.checkVideoSecurity(mealId, videoId)

    /**
     * mealId is a String here but an Int in getLiveList. Either way it goes out as form text, so
     * an Int 12 passed as "12" produces the same field.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//topicList")
    override fun getTopicList(@Field("mealId") mealId: String, @Field("dueTime") dueTime: String) =
        api.getTopicList(mealId, dueTime)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//liveList")
    override fun getLiveList(@Field("mealId") mealId: Int, @Field("dueTime") dueTime: String) =
        api.getLiveList(mealId, dueTime)

    @POST("http://crm.example/vcapi//myMealList")
    override fun getMyMeals() = api.getMyMeals()

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//topicInfo")
    override fun getTopicInfo(@Field("courseId") courseId: Int) = api.getTopicInfo(courseId)

    @POST("http://crm.example/vcapi//testRecord/type")
    override fun type() = api.type()

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//appointmentLive")
    override fun appointLive(
        @Field("mealId") mealId: Int,
        @Field("liveId") liveId: Int,
        @Field("name") name: String,
        @Field("beginTime") beginTime: String
    ) = api.appointLive(mealId, liveId, name, beginTime)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//commentLists")
    override fun getComments(@Field("videoId") videoId: Int) = api.getComments(videoId)

    /**
     * Adds the type field to the testHistory request that getTestHistoryByUnit sends without it.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//testRecord/testHistory")
    override fun getTestHistory(
        @Field("mealId") mealId: Int,
        @Field("type") type: Int,
        @Field("unitId") unitId: Int
    ) = api.getTestHistory(mealId, type, unitId)

    /**
     * Like getTopicList, this takes mealId as a String and pairs it with dueTime.
     */
    @FormUrlEncoded
    @POST("http://crm.example/vcapi//boutiqueList")
    override fun getBoutiqueList(@Field("mealId") mealId: String, @Field("dueTime") dueTime: String) =
        api.getBoutiqueList(mealId, dueTime)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//dodianzan")
    override fun likeComment(@Field("commentId") commentId: Int) = api.likeComment(commentId)

    @FormUrlEncoded
    @POST("http://crm.example/vcapi//historyLiveDetail")
    override fun getHistoryLiveDetail(@Field("liveId") liveId: Int) = api.getHistoryLiveDetail(liveId)

}
