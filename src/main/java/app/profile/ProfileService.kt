package app.profile

import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import app.http.logging.addStringField
import java.io.File
import okhttp3.MultipartBody
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2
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

    fun uploadFeedback(content: String, phone: String, type: Int, phoneVersion: String, appVersion: String, list: List<File>) =
        MultipartBody.Builder()
            .addStringField("content", content)
            .addStringField("phone", phone)
            .addNumberField("type", type)
            .addStringField("phoneVersion", phoneVersion)
            .addStringField("appVersion", appVersion)
            .apply {
                list.forEach {
                    addFormDataFile("files", it)
                }
            }
            .build()
            .let { addFeedback(it.parts) }

    @l_2
    @o_2("http://app.service.example/addFeedBack")
    override fun addFeedback(@q_2 list: List<MultipartBody.Part>) =
        api.addFeedback(list)

    @o_2("http://app.service.example/lessonPeriod")
    override fun getLessonPeriod() =
        api.getLessonPeriod()

    @e_2
    @o_2("http://app.service.example/uploadUserDetailMessage")
    override fun uploadUserDetail(@c_2("sex") sex: String,
                                  @c_2("username") username: String,
                                  @c_2("schoolDelivery") schoolDelivery: String,
                                  @c_2("gradeName") gradeName: String) =
        api.uploadUserDetail(sex, username, schoolDelivery, gradeName)

    @o_2("http://app.service.example/userDetailMessage")
    override fun getUserDetail() =
        api.getUserDetail()

    @o_2("http://app.service.example/gradeList")
    override fun getGradeList() =
        api.getGradeList()
}
