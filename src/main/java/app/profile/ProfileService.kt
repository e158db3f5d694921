/*
 * Exposes profile, feedback and grade endpoints as a singleton that forwards each ProfileApi call
 * to one shared Retrofit proxy. Only feedback submission has logic of its own: uploadFeedback
 * assembles the text fields and files into multipart parts, then passes them to addFeedback, which
 * posts them.
 */
package app.profile

import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import app.http.logging.addStringField
import java.io.File
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ProfileService: ProfileApi {
    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(ProfileApi::class.java)

    /**
     * The builder only collects parts. build() cannot fail for lack of parts, because five text
     * fields are always added first. Only the parts list, not the built body or its boundary,
     * reaches addFeedback, where Retrofit wraps the parts in a new multipart body.
     */
    fun uploadFeedback(content: String, phone: String, type: Int, phoneVersion: String, appVersion: String, list: List<File>) =
        MultipartBody.Builder()
            .addStringField("content", content)
            .addStringField("phone", phone)
            .addNumberField("type", type)
            .addStringField("phoneVersion", phoneVersion)
            .addStringField("appVersion", appVersion)
            .apply {
                // Every file goes under the same name "files", so three files give three repeated
                // parts; an empty list adds none, and the feedback is sent with text only.
                list.forEach {
                    addFormDataFile("files", it)
                }
            }
            .build()
            .let { addFeedback(it.parts) }

    @Multipart
    @POST("http://app.service.example/addFeedBack")
    override fun addFeedback(@Part list: List<MultipartBody.Part>) =
        api.addFeedback(list)

    @POST("http://app.service.example/lessonPeriod")
    override fun getLessonPeriod() =
        api.getLessonPeriod()

    @FormUrlEncoded
    @POST("http://app.service.example/uploadUserDetailMessage")
    override fun uploadUserDetail(@Field("sex") sex: String,
                                  @Field("username") username: String,
                                  @Field("schoolDelivery") schoolDelivery: String,
                                  @Field("gradeName") gradeName: String) =
        api.uploadUserDetail(sex, username, schoolDelivery, gradeName)

    @POST("http://app.service.example/userDetailMessage")
    override fun getUserDetail() =
        api.getUserDetail()

    @POST("http://app.service.example/gradeList")
    override fun getGradeList() =
        api.getGradeList()
}
