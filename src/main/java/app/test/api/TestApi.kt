/*
 * Retrofit endpoints for the test flow: starting a test, answering questions, submitting or
 * reviewing a record, collecting questions, listing papers and speech recognition. Each method
 * returns an unexecuted Call whose payload is wrapped in BaseData, so the caller chooses execute
 * or enqueue. Every path is an absolute URL, which Retrofit uses in place of any configured base
 * URL.
 */
package app.test.api

import app.api.response.BaseData
import app.test.model.PaperItem
import app.test.model.TestDetail
import app.test.model.TestInfo
import app.test.model.TestQuestion2 as TestQuestion
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface TestApi {
    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//test/startTest")
    fun startTest(
        @Field("courseVideoId") courseVideoId: Int,
        @Field("ctype") ctype: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestInfo>>

    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//test/submitTest")
    fun submitTest(
        @Field("testRecordId") testRecordId: Int,
        @Field("pattern") pattern: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<List<TestQuestion>?>>

    /**
     * pastTime defaults to 0 for Kotlin callers, so an omitted value is still sent as the form
     * field 0.
     */
    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//test/submitQuestion")
    fun submitQuestion(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String,
        @Field("pastTime") pastTime: Int = 0
    ): Call<BaseData<Double>>

    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//testRecord/testReform")
    fun submitReform(
        @Field("testRecordId") testRecordId: Int,
        @Field("id") id: Int,
        @Field("userAnswer") userAnswer: String
    ): Call<BaseData<Double>>

    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//testRecord/testDetails")
    fun testDetails(
        @Field("id") id: Int = 0
    ): Call<BaseData<TestDetail>>

    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//test/addCollect")
    fun addCollect(
        @Field("state") state: Int,
        @Field("id") id: Int,
        @Field("mealId") mealId: Int
    ): Call<BaseData<TestInfo>>

    @POST("http://crm.course.example/tdvcapi//test/submitQuestion")
    fun submitQuestionWithBody(
        @Query("testRecordId") testRecordId: Int,
        @Query("id") id: Int,
        @Query("userAnswer") userAnswer: String,
        @Query("pastTime") pastTime: Int = 0,
        @Body body: MultipartBody,
        @Header("Content-Type") contentType: String
    ): Call<BaseData<Any>>

    /**
     * Each part in the list becomes its own form part, so the caller builds every field the
     * endpoint needs with MultipartBody.Part.
     */
    @Multipart
    @POST("http://crm.course.example/tdvcapi//test/submitQuestion")
    fun submitQuestionParts(
        @Part list: List<MultipartBody.Part>
    ): Call<BaseData<Double>>

    @Multipart
    @POST("http://crm.course.example/tdvcapi//testRecord/testReform")
    fun submitReformParts(
        @Part list: List<MultipartBody.Part>
    ): Call<BaseData<Double>>

    /**
     * Uses the same raw body and explicit Content-Type pattern as submitQuestionWithBody, on a
     * separate host.
     */
    @POST("http://www.speech.example/app/speechRecognition")
    fun recognizeSpeech(
        @Body body: MultipartBody,
        @Header("Content-Type") contentType: String
    ): Call<BaseData<List<String>>>

    @FormUrlEncoded
    @POST("http://crm.course.example/tdvcapi//test/paperList")
    fun paperList(
        @Field("courseVideoId") courseVideoId: Int
    ): Call<BaseData<List<PaperItem>>>
}
