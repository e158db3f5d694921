/*
 * Wraps a Retrofit proxy of TestApi for test, paper, collection and speech-recognition requests,
 * and adds three helpers that turn a File plus answer values into multipart uploads. Every
 * override forwards its arguments unchanged to the private proxy and returns the unexecuted Call,
 * so the caller decides whether to execute or enqueue it. The helpers build OkHttp multipart
 * bodies and pass them to recognizeSpeech, submitQuestionParts or submitReformParts. The proxy is
 * the only shared state and is built once, when the object is first used.
 */
package app.test.api

import app.api.response.BaseData
import app.http.NetworkConfig
import app.http.addFileField
import app.http.addValueField
import app.test.model.PaperItem
import app.test.model.TestDetail
import app.test.model.TestInfo
import app.test.model.TestQuestion2 as TestQuestion
import retrofit2.Call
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

    /**
     * Retrofit requires the base URL to end in a slash. It builds each request from the
     * annotations of TestApi, the interface passed to create. Gson decodes the BaseData responses,
     * and NetworkConfig.apiClient supplies the OkHttp client.
     */
    private val api = Retrofit.Builder()
        .baseUrl("http://crm.school.example/tdvcapi/")
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(TestApi::class.java)

    // 语音文件识别
    fun recognizeSpeechFile(file: File): Call<BaseData<List<String>>> {
        // The body has to be built first because its boundary exists only after build. The
        // Content-Type header passed on must carry that same boundary, or the server cannot split
        // the parts.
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
    ): Call<BaseData<Double>> {
        // The four answer values and the file are sent as one parts list, in this order. Only the
        // parts are kept from the builder, and Retrofit's multipart handling wraps them again
        // under its own boundary.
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
    ): Call<BaseData<Double>> {
        // Uses the same field layout as submitQuestionWithFile but goes to submitReformParts. A
        // change to one field list likely belongs in both.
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
    ): Call<BaseData<List<TestQuestion>?>> {
        // Returns the decoded question list. The declared type allows a null list, so callers must
        // handle it.
        return api.submitTest(testRecordId, pattern, mealId)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/startTest")
    override fun startTest(
        @Field("courseVideoId") courseVideoId: Int,
        @Field("ctype") ctype: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestInfo>> {
        // This call returns the TestInfo for the given course video, type and meal. Other calls
        // take that record's id as testRecordId.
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
    ): Call<BaseData<Any>> {
        // The body and the header travel together. As in recognizeSpeechFile, contentType must
        // name the body's boundary.
        return api.submitQuestionWithBody(testRecordId, id, userAnswer, pastTime, body, contentType)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//testRecord/testDetails")
    override fun testDetails(@Field("id") id: Int): Call<BaseData<TestDetail>> {
        return api.testDetails(id)
    }

    @POST("http://www.speech.example/app/speechRecognition")
    override fun recognizeSpeech(
        @Body body: MultipartBody,
        @Header("Content-Type") contentType: String
    ): Call<BaseData<List<String>>> {
        // recognizeSpeechFile calls this with a body whose file field is upload and a header that
        // already contains the matching boundary.
        return api.recognizeSpeech(body, contentType)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/paperList")
    override fun paperList(@Field("courseVideoId") courseVideoId: Int): Call<BaseData<List<PaperItem>>> {
        return api.paperList(courseVideoId)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/addCollect")
    override fun addCollect(
        @Field("state") state: Int,
        @Field("id") id: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestInfo>> {
        return api.addCollect(state, id, mealId)
    }

    @Multipart
    @POST("http://crm.school.example/tdvcapi//test/submitQuestion")
    override fun submitQuestionParts(@Part parts: List<MultipartBody.Part>): Call<BaseData<Double>> {
        // The parts list is normally built by submitQuestionWithFile, which puts the file last.
        return api.submitQuestionParts(parts)
    }

    @Multipart
    @POST("http://crm.school.example/tdvcapi//testRecord/testReform")
    override fun submitReformParts(@Part parts: List<MultipartBody.Part>): Call<BaseData<Double>> {
        // Receives the parts list that reformQuestionWithFile builds.
        return api.submitReformParts(parts)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//testRecord/testReform")
    override fun submitReform(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String
    ): Call<BaseData<Double>> {
        // This reform request is text-only and sends no pastTime field, unlike the file variant.
        return api.submitReform(testRecordId, id, userAnswer)
    }

    @FormUrlEncoded
    @POST("http://crm.school.example/tdvcapi//test/submitQuestion")
    override fun submitQuestion(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("pastTime") pastTime: Int
    ): Call<BaseData<Double>> {
        // Text-only counterpart of submitQuestionWithFile, sending the same four fields without a
        // file part.
        return api.submitQuestion(testRecordId, id, userAnswer, pastTime)
    }
}
