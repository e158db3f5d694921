/*
 * These are Retrofit request declarations for courses, units, tests, formative tests, appointments
 * and live classes. Each posts to an absolute URL and returns a Call of BaseData that wraps the
 * reply type. Nothing is sent until the caller executes or enqueues that Call. A @FormUrlEncoded
 * method sends its @Field arguments as the form body. Methods without arguments leave that
 * annotation off, because Retrofit rejects a form-encoded method that has no @Field. When a
 * nullable Int such as practice's id or testRecordId is null, Retrofit leaves the field out of the
 * body entirely.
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
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CourseApi {
    /**
     * 获取下一单元
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/nextUnit")
    fun getNextUnit(
        @Field("id") id: Int,
        @Field("courseId") courseId: Int,
        @Field("status") status: Int
    ): Call<BaseData<TestPage>>

    /**
     * 我的课表列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/myCourseTable")
    fun getMyCourseTable(@Field("startTime") startTime: String): Call<BaseData<ArrayList<Course>>>

    /**
     * 提交口语测试的录音
     */
    @Multipart
    @POST("http://lessons.school.example/submitSpokenTest")
    fun submitSpokenTest(@Part list: List<MultipartBody.Part>): Call<BaseData<Topic>>

    /**
     * 游戏列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getGameList")
    fun getGameList(@Field("locationId") locationId: String): Call<BaseData<ArrayList<Game>>>

    /**
     * 获取我的课程
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getMyCourse")
    fun getMyCourse(@Field("type") type: Int): Call<BaseData<ArrayList<Course2>>>

    /**
     * 课程详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/courseInfo")
    fun getCourseInfo(@Field("id") id: Int): Call<BaseData<CourseInfo>>

    /**
     * 更新单元大纲
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/updateUnitOutline")
    fun updateUnitOutline(@Field("id") id: Int): Call<BaseData<Any>>

    /**
     * 用户取消预约列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/userCancelAppointmentList")
    fun getCancelAppointmentList(@Field("type") type: Int): Call<BaseData<ArrayList<Appointment>>>

    /**
     * 自测记录列表
     */
    @POST("http://lessons.school.example/myFormativeTestRecordList")
    fun getMyFormativeTestRecordList(): Call<BaseData<ArrayList<FormativeTestRecord>>>

    /**
     * 观看视频
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/lookVideo")
    fun lookVideo(@Field("tableId") tableId: Int): Call<BaseData<LiveEntryInfo>>

    /**
     * 课前视频
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/courseBeforeVideo")
    fun getCourseBeforeVideo(@Field("id") id: Int): Call<BaseData<String>>

    /**
     * 自测列表
     */
    @POST("http://lessons.school.example/myFormativeTest")
    fun getMyFormativeTest(): Call<BaseData<ArrayList<FormativeTestRecord>>>

    /**
     * 获取教师评阅
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTeacherReview")
    fun getTeacherReview(
        @Field("unitId") unitId: Int,
        @Field("id") id: Int
    ): Call<BaseData<TeacherReview>>

    /**
     * 直播详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/liveInfo")
    fun getLiveInfo(@Field("tableId") tableId: Int): Call<BaseData<LiveEntry>>

    /**
     * 课堂测试历史记录
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getClassTestHistory")
    fun getClassTestHistory(
        @Field("rtype") rtype: Int,
        @Field("unitId") unitId: Int
    ): Call<BaseData<TestHistory>>

    /**
     * 教师评价详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/teacherEvaluate")
    fun getTeacherEvaluate(@Field("evaluateId") evaluateId: Int): Call<BaseData<TeacherEvaluate>>

    /**
     * 学习进度明细
     */
    @POST("http://lessons.school.example/getStudyProcessDetail")
    fun getStudyProcessDetail(): Call<BaseData<ArrayList<ExerciseItem>>>

    /**
     * 获取当前单元所有课程信息
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getAllCourseTable")
    fun getAllCourseTable(
        @Field("courseId") courseId: Int,
        @Field("unitId") unitId: Int,
        @Field("state") state: Int
    ): Call<BaseData<ArrayList<CourseInfo.CourseTableEntry>>>

    /**
     * 练习
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/practice")
    fun practice(
        @Field("type") type: Int,
        @Field("id") id: Int?,
        @Field("status") status: Int,
        @Field("testRecordId") testRecordId: Int?
    ): Call<BaseData<TestPage>>

    /**
     * 测试详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestRecordDetails")
    fun getTestRecordDetails(
        @Field("testRecordId") testRecordId: Int,
        @Field("rtype") rtype: Int
    ): Call<BaseData<TestHistory>>

    /**
     * 测试记录列表
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestRecordList")
    fun getTestRecordList(@Field("unitId") unitId: Int?): Call<BaseData<ArrayList<HistoryRecord>>>

    /**
     * Form-posts courseId, orderId and newest and answers with an IntrudeResult. None of the three
     * is nullable, so each is always sent in the body, including when it is 0.
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/intrude")
    fun intrude(
        @Field("courseId") courseId: Int,
        @Field("orderId") orderId: Int,
        @Field("newest") newest: Int
    ): Call<BaseData<IntrudeResult>>

    /**
     * 提交试卷
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitTestPage")
    fun submitTestPage(@Field("testRecordId") testRecordId: Int): Call<BaseData<TestPageSubmitResult>>

    /**
     * 提交自测试卷
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitFormativeTest")
    fun submitFormativeTest(
        @Field("testRecordId") testRecordId: Int,
        @Field("pattern") pattern: Int
    ): Call<BaseData<TestPageSubmitResult>>

    /**
     * 获取报告
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getReport")
    fun getReport(@Field("tableId") tableId: Int): Call<BaseData<Report>>

    /**
     * 开始自测
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/startFormativeTest")
    fun startFormativeTest(@Field("testPageId") testPageId: Int): Call<BaseData<FormativeTestStart>>

    /**
     * 获取自测记录
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/myFormativeTestRecord")
    fun getMyFormativeTestRecord(@Field("testRecordId") testRecordId: Int): Call<BaseData<TestHistory>>

    /**
     * 获取单元报告
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getUnitReport")
    fun getUnitReport(
        @Field("unitId") unitId: Int, @Field("unitChildId") unitChildId: Int
    ): Call<BaseData<UnitReport>>

    /**
     * 学习进度
     */
    @POST("http://lessons.school.example/getStudyProcess")
    fun getStudyProcess(): Call<BaseData<CourseProgress>>

    /**
     * 翻译
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/tencentCloudApi")
    fun translateText(
        @Field("target") target: String,
        @Field("source") source: String,
        @Field("sourceText") sourceText: String
    ): Call<BaseData<String>>

    /**
     * 获取所有单元
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getAllUnit")
    fun getAllUnit(
        @Field("courseId") courseId: Int
    ): Call<BaseData<ArrayList<Unit>>>

    /**
     * 获取测试结果
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getTestResult")
    fun getTestResult(@Field("testRecordId") testRecordId: Int): Call<BaseData<Int>>

    /**
     * 取消预约
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/cancelAppointment")
    fun cancelAppointment(
        @Field("tableId") tableId: Int,
        @Field("type") type: Int?
    ): Call<BaseData<Any>>

    /**
     * 历史课程
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/historyCourse")
    fun getHistoryCourse(@Field("state") state: Int): Call<BaseData<ArrayList<Appointment>>>

    /**
     * 我的学习数据
     */
    @POST("http://lessons.school.example/myStudyData")
    fun getMyStudyData(): Call<BaseData<CourseData>>

    /**
     * 获取课表大纲
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getSyllabus")
    fun getSyllabus(@Field("tableId") tableId: Int): Call<BaseData<String>>

    /**
     * 提交每一道题的答案
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitOneQuestion")
    fun submitOneQuestion(
        @Field("testRecordId") testRecordId: Int,
        @Field("questionId") questionId: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("answer") answer: String,
        @Field("useTime") useTime: Int?,
        @Field("type") type: Int,
        @Field("score") score: Int?
    ): Call<BaseData<Any>>

    /**
     * 获取课程详情
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/getCourseDeatil")
    fun getCourseDetail(
        @Field("recordId") recordId: Int
    ): Call<BaseData<CourseDetail>>

    /**
     * 提交测试
     */
    @FormUrlEncoded
    @POST("http://lessons.school.example/submitTest")
    fun submitTest(
        @Field("type") type: Int,
        @Field("id") id: Int?,
        @Field("testRecordId") testRecordId: Int,
        @Field("testId") testId: Int,
        @Field("answer") answer: String,
        @Field("userAnswer") userAnswer: String,
        @Field("result") result: Int,
        @Field("state") state: Int
    ): Call<BaseData<Any>>
}
