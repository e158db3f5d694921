/*
 * Exposes the course and exam endpoints as one singleton that builds a Retrofit proxy for
 * CourseApi once and forwards every overridden method to it with the same arguments. Each method
 * returns an unstarted Call whose body Gson decodes into a BaseData wrapper, so callers must still
 * execute or enqueue it and handle failures themselves. The only method with its own logic is
 * uploadTestFile, which packs an id, a test id, a score and a recording into multipart parts and
 * then sends them through submitSpokenTest like any other call. Beyond the proxy and the client it
 * was built with, calls share no state.
 */
package app.course.api

import app.common.api.BaseData
import app.exam.model.Appointment
import app.exam.model.CourseData
import app.exam.model.CourseDetail
import app.exam.model.CourseInfo
import app.exam.model.Course
import app.exam.model.Course2
import app.exam.model.CourseProgress
import app.exam.model.ExerciseItem
import app.exam.model.FormativeTestRecord
import app.exam.model.FormativeTestStart
import app.exam.model.Game
import app.exam.model.HistoryRecord
import app.exam.model.IntrudeResult
import app.exam.model.LiveEntry
import app.exam.model.LiveEntryInfo
import app.exam.model.Report
import app.exam.model.TeacherEvaluate
import app.exam.model.TeacherReview
import app.exam.model.TestHistory
import app.exam.model.TestPage
import app.exam.model.TestPageSubmitResult
import app.exam.model.Topic
import app.exam.model.Unit
import app.exam.model.UnitReport
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Implements CourseApi itself, so callers can hold it as that interface. Each override calls api
 * rather than itself, so there is no recursion. Retrofit.create builds requests from the interface
 * it is given, so the annotations repeated on these overrides are not what shapes the outgoing
 * requests.
 */
object CourseApiService : CourseApi {
    /**
     * Assigned exactly once in init and never reassigned, and every override and uploadTestFile
     * end up here. Kotlin runs the init block when the object is first accessed, under
     * class-initialization locking, so the Retrofit instance is built once per process. An
     * exception thrown there leaves the object unusable for any later access.
     */
    private val api: CourseApi

    /**
     * The converter and client must be set on the builder before build. api must also be assigned
     * before any forwarding method can run, which the object's initialization guarantees.
     */
    init {
        // The base URL holds only a scheme and host, which Retrofit parses with the root path "/".
        // The Gson converter turns JSON response bodies into the BaseData<...> types. Requests run
        // on the OkHttp client from NetworkConfig.apiClient, so whatever that client adds applies
        // to every call made through this object.
        val retrofit = Retrofit.Builder()
            .baseUrl("http://lessons.school.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkConfig.apiClient)
            .build()

        // create only returns a dynamic proxy, and no network access happens here. A request is
        // sent only when a returned Call is executed or enqueued. Each Call can run once, so a
        // retry needs clone().
        api = retrofit.create(CourseApi::class.java)
    }

    /**
     * 上传口语测试录音
     */
    fun uploadTestFile(id: Int, testId: Int, score: Int, file: File): Call<BaseData<Topic>> {
        // For example, uploadTestFile(5, 12, 80, file) adds parts named id, testId, score and file
        // in that order. The three numbers go through addNumberField and the recording through
        // addFormDataFile. The builder's default mixed content type is never sent, because only
        // its parts leave this method.
        val builder = MultipartBody.Builder()
            .addNumberField("id", id)
            .addNumberField("testId", testId)
            .addNumberField("score", score)
            .addFormDataFile("file", file)
        // build() throws IllegalStateException if no parts were added; here it gets the parts from
        // the four helper calls above. The parts list is then handed to submitSpokenTest. Like the
        // other methods, the upload is only a Call that the caller still has to run, and the file
        // is read only then.
        return submitSpokenTest(builder.build().parts)
    }

    /**
     * 获取下一单元
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/nextUnit")
    override fun getNextUnit(
        @Field("id") id: Int,
        @Field("courseId") courseId: Int,
        @Field("status") status: Int
    ): Call<BaseData<TestPage>> = api.getNextUnit(id, courseId, status)

    /**
     * 我的课表列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/myCourseTable")
    override fun getMyCourseTable(@Field("startTime") startTime: String): Call<BaseData<ArrayList<Course>>> =
        api.getMyCourseTable(startTime)

    /**
     * 提交口语测试的录音
     */
    @Multipart
    @POST("http://lessons.school.example/submitSpokenTest")
    override fun submitSpokenTest(@Part list: List<MultipartBody.Part>): Call<BaseData<Topic>> =
        api.submitSpokenTest(list)

    /**
     * 游戏列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getGameList")
    override fun getGameList(@Field("locationId") locationId: String): Call<BaseData<ArrayList<Game>>> =
        api.getGameList(locationId)

    /**
     * 获取我的课程
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getMyCourse")
    override fun getMyCourse(@Field("type") type: Int): Call<BaseData<ArrayList<Course2>>> =
        api.getMyCourse(type)

    /**
     * 课程详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/courseInfo")
    override fun getCourseInfo(@Field("id") id: Int): Call<BaseData<CourseInfo>> =
        api.getCourseInfo(id)

    /**
     * 更新单元大纲
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/updateUnitOutline")
    override fun updateUnitOutline(@Field("id") id: Int): Call<BaseData<Any>> =
        api.updateUnitOutline(id)

    /**
     * 用户取消预约列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/userCancelAppointmentList")
    override fun getCancelAppointmentList(@Field("type") type: Int): Call<BaseData<ArrayList<Appointment>>> =
        api.getCancelAppointmentList(type)

    /**
     * 自测记录列表
     */
    @POST("http://lessons.school.example/myFormativeTestRecordList")
    override fun getMyFormativeTestRecordList(): Call<BaseData<ArrayList<FormativeTestRecord>>> =
        api.getMyFormativeTestRecordList()

    /**
     * 观看视频
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/lookVideo")
    override fun lookVideo(@Field("tableId") tableId: Int): Call<BaseData<LiveEntryInfo>> =
        api.lookVideo(tableId)

    /**
     * 课前视频
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/courseBeforeVideo")
    override fun getCourseBeforeVideo(@Field("id") id: Int): Call<BaseData<String>> =
        api.getCourseBeforeVideo(id)

    /**
     * 自测列表
     */
    @POST("http://lessons.school.example/myFormativeTest")
    override fun getMyFormativeTest(): Call<BaseData<ArrayList<FormativeTestRecord>>> =
        api.getMyFormativeTest()

    /**
     * 获取教师评阅
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTeacherReview")
    override fun getTeacherReview(
        @Field("unitId") unitId: Int,
        @Field("id") id: Int
    ): Call<BaseData<TeacherReview>> = api.getTeacherReview(unitId, id)

    /**
     * 直播详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/liveInfo")
    override fun getLiveInfo(@Field("tableId") tableId: Int): Call<BaseData<LiveEntry>> =
        api.getLiveInfo(tableId)

    /**
     * 课堂测试历史记录
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getClassTestHistory")
    override fun getClassTestHistory(
        @Field("rtype") rtype: Int,
        @Field("unitId") unitId: Int
    ): Call<BaseData<TestHistory>> = api.getClassTestHistory(rtype, unitId)

    /**
     * 教师评价详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/teacherEvaluate")
    override fun getTeacherEvaluate(@Field("evaluateId") evaluateId: Int): Call<BaseData<TeacherEvaluate>> =
        api.getTeacherEvaluate(evaluateId)

    /**
     * 学习进度明细
     */
    @POST("http://lessons.school.example/getStudyProcessDetail")
    override fun getStudyProcessDetail(): Call<BaseData<ArrayList<ExerciseItem>>> =
        api.getStudyProcessDetail()

    /**
     * 获取当前单元所有课程信息
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getAllCourseTable")
    override fun getAllCourseTable(
        @Field("courseId") courseId: Int,
        @Field("unitId") unitId: Int,
        @Field("state") state: Int
    ): Call<BaseData<ArrayList<CourseInfo.CourseTableEntry>>> =
        api.getAllCourseTable(courseId, unitId, state)

    /**
     * 练习
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/practice")
    override fun practice(
        @Field("type") type: Int,
        @Field("id") id: Int?,
        @Field("status") status: Int,
        @Field("testRecordId") testRecordId: Int?
    ): Call<BaseData<TestPage>> = api.practice(type, id, status, testRecordId)

    /**
     * 测试详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestRecordDetails")
    override fun getTestRecordDetails(
        @Field("testRecordId") testRecordId: Int,
        @Field("rtype") rtype: Int
    ): Call<BaseData<TestHistory>> =
        api.getTestRecordDetails(testRecordId, rtype)

    /**
     * 测试记录列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestRecordList")
    override fun getTestRecordList(@Field("unitId") unitId: Int?): Call<BaseData<ArrayList<HistoryRecord>>> =
        api.getTestRecordList(unitId)

    /**
     * Has no doc comment of its own. It passes courseId, orderId and newest through unchanged,
     * checks none of them, and returns the proxy's Call of IntrudeResult. Nullable Int? parameters
     * elsewhere, such as id in practice or useTime in submitOneQuestion, are also handed on as
     * null. Retrofit leaves a field out of the form when its value is null.
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/intrude")
    override fun intrude(
        @Field("courseId") courseId: Int,
        @Field("orderId") orderId: Int,
        @Field("newest") newest: Int
    ): Call<BaseData<IntrudeResult>> = api.intrude(courseId, orderId, newest)

    /**
     * 提交试卷
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitTestPage")
    override fun submitTestPage(@Field("testRecordId") testRecordId: Int): Call<BaseData<TestPageSubmitResult>> =
        api.submitTestPage(testRecordId)

    /**
     * 提交自测试卷
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitFormativeTest")
    override fun submitFormativeTest(
        @Field("testRecordId") testRecordId: Int,
        @Field("pattern") pattern: Int
    ): Call<BaseData<TestPageSubmitResult>> = api.submitFormativeTest(testRecordId, pattern)

    /**
     * 获取报告
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getReport")
    override fun getReport(@Field("tableId") tableId: Int): Call<BaseData<Report>> =
        api.getReport(tableId)

    /**
     * 开始自测
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/startFormativeTest")
    override fun startFormativeTest(@Field("testPageId") testPageId: Int): Call<BaseData<FormativeTestStart>> =
        api.startFormativeTest(testPageId)

    /**
     * 获取自测记录
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/myFormativeTestRecord")
    override fun getMyFormativeTestRecord(@Field("testRecordId") testRecordId: Int): Call<BaseData<TestHistory>> =
        api.getMyFormativeTestRecord(testRecordId)

    /**
     * 获取单元报告
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getUnitReport")
    override fun getUnitReport(
        @Field("unitId") unitId: Int, @Field("unitChildId") unitChildId: Int
    ): Call<BaseData<UnitReport>> =
        api.getUnitReport(unitId, unitChildId)

    /**
     * 学习进度
     */
    @POST("http://lessons.school.example/getStudyProcess")
    override fun getStudyProcess(): Call<BaseData<CourseProgress>> =
        api.getStudyProcess()

    /**
     * 翻译
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/tencentCloudApi")
    override fun translateText(
        @Field("target") target: String,
        @Field("source") source: String,
        @Field("sourceText") sourceText: String
    ): Call<BaseData<String>> = api.translateText(target, source, sourceText)

    /**
     * 获取所有单元
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getAllUnit")
    override fun getAllUnit(
        @Field("courseId") courseId: Int
    ): Call<BaseData<ArrayList<Unit>>> = api.getAllUnit(courseId)

    /**
     * 获取测试结果
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestResult")
    override fun getTestResult(@Field("testRecordId") testRecordId: Int): Call<BaseData<Int>> =
        api.getTestResult(testRecordId)

    /**
     * 取消预约
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/cancelAppointment")
    override fun cancelAppointment(
        @Field("tableId") tableId: Int,
        @Field("type") type: Int?
    ): Call<BaseData<Any>> =
        api.cancelAppointment(tableId, type)

    /**
     * 历史课程
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/historyCourse")
    override fun getHistoryCourse(@Field("state") state: Int): Call<BaseData<ArrayList<Appointment>>> =
        api.getHistoryCourse(state)

    /**
     * 我的学习数据
     */
    @POST("http://lessons.school.example/myStudyData")
    override fun getMyStudyData(): Call<BaseData<CourseData>> = api.getMyStudyData()

    /**
     * 获取课表大纲
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getSyllabus")
    override fun getSyllabus(@Field("tableId") tableId: Int): Call<BaseData<String>> = api.getSyllabus(tableId)

    /**
     * 提交每一道题的答案
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitOneQuestion")
    override fun submitOneQuestion(
        @Field("testRecordId") testRecordId: Int,
        @Field("questionId") questionId: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("answer") answer: String,
        @Field("useTime") useTime: Int?,
        @Field("type") type: Int,
        @Field("score") score: Int?
    ): Call<BaseData<Any>> = api.submitOneQuestion(
        testRecordId,
        questionId,
        userAnswer,
        answer,
        useTime,
        type,
        score
    )

    /**
     * 获取课程详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getCourseDeatil")
    override fun getCourseDetail(
        @Field("recordId") recordId: Int
    ): Call<BaseData<CourseDetail>> = api.getCourseDetail(recordId)

    /**
     * 提交测试
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitTest")
    override fun submitTest(
        @Field("type") type: Int,
        @Field("id") id: Int?,
        @Field("testRecordId") testRecordId: Int,
        @Field("testId") testId: Int,
        @Field("answer") answer: String,
        @Field("userAnswer") userAnswer: String,
        @Field("result") result: Int,
        @Field("state") state: Int
    ): Call<BaseData<Any>> = api.submitTest(
        type,
        id,
        testRecordId,
        testId,
        answer,
        userAnswer,
        result,
        state
    )
}
