package app.test.api

import app.api.response.BaseData
import app.http.NetworkConfig
import app.http.addFileField
import app.http.addValueField
import app.json.switchmap.ApiClient
import app.test.model.PaperItem
import app.test.model.TestDetail
import app.test.model.TestInfo
import app.test.model.TestQuestion
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

/**
 * 测试相关的 Api
 */
object TestApi2 : TestApi {

    private val api = Retrofit.Builder()
        .baseUrl("http://crm.school.example/tdvcapi/")
        .addConverterFactory(p.z.a.h.d())
        .addCallAdapterFactory(ApiClient.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(TestApi::class.java)

    // 语音文件识别
    fun recognizeSpeechFile(file: File): Deferred<BaseData<List<String>>> {
        val body = MultipartBody.Builder().addFileField("upload", file).build()
        return recognizeSpeech(body, "multipart/form-data; boundary=${body.boundary}")
    }

    // 用户上传文件答案
    fun submitQuestionWithFile(
        testRecordId: Int,
        id: Int,
        userAnswer: String,
        pastTime: Int,
        file: File
    ): Deferred<BaseData<Any>> {
        return submitQuestionParts(
            MultipartBody.Builder()
                .addValueField("testRecordId", testRecordId)
                .addValueField("id", id)
                .addValueField("userAnswer", userAnswer)
                .addValueField("pastTime", pastTime)
                .addFileField("file", file)
                .build().parts
        )
    }

    // 改錯题用户上传文件答案
    fun reformQuestionWithFile(
        testRecordId: Int,
        id: Int,
        userAnswer: String,
        pastTime: Int,
        file: File
    ): Deferred<BaseData<Any>> {
        return submitReformParts(
            MultipartBody.Builder()
                .addValueField("testRecordId", testRecordId)
                .addValueField("id", id)
                .addValueField("userAnswer", userAnswer)
                .addValueField("pastTime", pastTime)
                .addFileField("file", file)
                .build().parts
        )
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/submitTest")
    override fun submitTest(
        @Field("testRecordId") testRecordId: Int,
        @Field("pattern") pattern: Int,
        @Field("mealId") mealId: Int
    ): Deferred<BaseData<List<TestQuestion>>> {
        return api.submitTest(testRecordId, pattern, mealId)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/startTest")
    override fun startTest(
        @Field("courseVideoId") courseVideoId: Int,
        @Field("ctype") ctype: Int,
        @Field("mealId") mealId: Int
    ): Deferred<BaseData<TestInfo>> {
        return api.startTest(courseVideoId, ctype, mealId)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/submitQuestion")
    override fun submitQuestionWithBody(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("pastTime") pastTime: Int,
        @Body body: MultipartBody,
        @Header("Content-Type") contentType: String
    ): Deferred<BaseData<Any>> {
        return api.submitQuestionWithBody(testRecordId, id, userAnswer, pastTime, body, contentType)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//testRecord/testDetails")
    override fun testDetails(@Field("id") id: Int): Deferred<BaseData<TestDetail>> {
        return api.testDetails(id)
    }

    @POST("http://www.speech.example/app/speechRecognition")
    override fun recognizeSpeech(
        @Body body: MultipartBody,
        @Header("Content-Type") contentType: String
    ): Deferred<BaseData<List<String>>> {
        return api.recognizeSpeech(body, contentType)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/paperList")
    override fun paperList(@Field("courseVideoId") courseVideoId: Int): Deferred<BaseData<List<PaperItem>>> {
        return api.paperList(courseVideoId)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/addCollect")
    override fun addCollect(
        @Field("state") state: Int,
        @Field("id") id: Int,
        @Field("mealId") mealId: Int
    ): Deferred<BaseData<TestInfo>> {
        return api.addCollect(state, id, mealId)
    }

    @Multipart
    @POST("http://crm.school.example/tdvcapi//test/submitQuestion")
    override fun submitQuestionParts(@Part parts: List<MultipartBody.Part>): Deferred<BaseData<Any>> {
        return api.submitQuestionParts(parts)
    }

    @Multipart
    @POST("http://crm.school.example/tdvcapi//testRecord/testReform")
    override fun submitReformParts(@Part parts: List<MultipartBody.Part>): Deferred<BaseData<Any>> {
        return api.submitReformParts(parts)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//testRecord/testReform")
    override fun submitReform(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String
    ): Deferred<BaseData<Any>> {
        return api.submitReform(testRecordId, id, userAnswer)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/submitQuestion")
    override fun submitQuestion(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("pastTime") pastTime: Int
    ): Deferred<BaseData<Any>> {
        return api.submitQuestion(testRecordId, id, userAnswer, pastTime)
    }
}
