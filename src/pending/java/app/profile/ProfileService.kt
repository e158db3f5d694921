package app.profile

import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import app.http.logging.addStringField
import java.io.File
import m.y
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2
import p.u
import p.z.a.h_2

object ProfileService: ProfileApi {
    private val api = u.b_2()
        .c("http://app.service.example")
        .a(h_2.d())
        .b(ApiClientFactory.converterFactory)
        .j(NetworkConfig.apiClient)
        .f()
        .g(ProfileApi::class.java)

    fun uploadFeedback(content: String, phone: String, type: Int, phoneVersion: String, appVersion: String, list: List<File>) =
        y.a_2()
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
            .f()
            .let { addFeedback(it.y()) }

    @l_2
    @o_2("http://app.service.example/addFeedBack")
    override fun addFeedback(@q_2 list: List<y.c_2>) =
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
