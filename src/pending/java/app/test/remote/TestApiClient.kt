/*
 * Sends the exam requests: starting a test, submitting single answers or the whole test, and
 * fetching wrong questions, test details and class test history. The object implements TestApi by
 * passing each method to a Retrofit proxy of that interface, built once in init. Each method
 * returns a Call that has not run yet, so the caller chooses whether to execute or enqueue it.
 */
package app.test.remote

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import app.base.http.addFormDataFile
import app.base.http.addNumberField
import app.base.http.addStringField
import app.base.net.ApiClientFactory
import app.exam.model.TestHistory
import app.exam.model.TestPage
import app.exam.model.Topic
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

object TestApiClient : TestApi {

    /**
     * Assigned only in init, which Kotlin runs on first access to the object, so every override
     * below finds it ready.
     */
    private val api: TestApi

    init {
        // Every request goes through NetworkConfig.apiClient, so the OkHttp settings held there
        // apply to all calls.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://app.learning.example")
            .a(p.z.a.h.d())
            .b(ApiClientFactory.create())
            .client(NetworkConfig.apiClient)
            .build()
        // The proxy builds each request from the annotations declared on the TestApi interface.
        api = retrofit.create(TestApi::class.java)
    }

    /**
     * 以分段表单提交单题作答
     */
    fun submitAnswer(
        testRecordId: Int,
        id: Int,
        userAnswer: String?,
        score: Int?,
        file: File?
    ): Call<BaseData<Topic>> {
        // The multipart body is built only to collect its parts and is then dropped, and
        // submitQuestions sends those parts in a new multipart request. For example, testRecordId
        // 5 and id 12 become two separate form-data parts.
        return submitQuestions(
            MultipartBody.Builder()
                .addNumberField("testRecordId", testRecordId)
                .addNumberField("id", id)
                .addStringField("userAnswer", userAnswer)
                .addNumberField("score", score)
                .addFormDataFile("file", file)
                .build().parts
        )
    }

    /**
     * 开始考试
     * @param courseVideoId 课程视频ID
     * @param mealId  套餐ID
     */
    @POST("https://crm.learning.example/api//test/startTest")
    @FormUrlEncoded
    override fun startTest(
        @Field("courseVideoId") courseVideoId: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestPage>> {
        // Passed on unchanged, and nothing is sent until the returned Call runs.
        return api.startTest(courseVideoId, mealId)
    }

    /**
     * 提交考试题目
     */
    @POST("https://crm.learning.example/api//test/submitQuestion")
    @Multipart
    override fun submitQuestions(@Part list: List<MultipartBody.Part>): Call<BaseData<Topic>> {
        // The parts are sent in the order of the list.
        return api.submitQuestions(list)
    }

    /**
     * 获取错题列表
     * @param mealId 套餐ID
     */
    @POST("https://crm.learning.example/api//testRecord/testError")
    @FormUrlEncoded
    override fun getTestErrors(@Field("mealId") mealId: Int): Call<BaseData<ArrayList<Topic>>> {
        return api.getTestErrors(mealId)
    }

    /**
     * 获取考试详情
     * @param id 考试记录ID
     */
    @POST("https://crm.learning.example/api//testRecord/testDetails")
    @FormUrlEncoded
    override fun getTestDetails(@Field("id") id: Int): Call<BaseData<TestHistory>> {
        return api.getTestDetails(id)
    }

    /**
     * 获取课程试卷的历史答题记录
     * @param courseVideoId 课程视频ID
     * @param mealId 套餐ID
     */
    @POST("https://crm.learning.example/api//test/getClassTestHistory")
    @FormUrlEncoded
    override fun getClassTestHistory(
        @Field("courseVideoId") courseVideoId: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestHistory>> {
        return api.getClassTestHistory(courseVideoId, mealId)
    }

    /**
     * 提交考试
     * @param testRecordId 考试记录ID
     * @param pattern  考试类型
     * @param mealId  套餐ID
     */
    @POST("https://crm.learning.example/api//test/submitTest")
    @FormUrlEncoded
    override fun submitTest(
        @Field("testRecordId") testRecordId: Int,
        @Field("pattern") pattern: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<Any>> {
        // Typed as BaseData<Any>, so the payload of the submission reply stays untyped.
        return api.submitTest(testRecordId, pattern, mealId)
    }

}
