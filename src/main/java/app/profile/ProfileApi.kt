/*
 * Declares the profile calls for Retrofit. Each call posts to an absolute URL and returns a Call
 * with its answer wrapped in BaseData. Feedback is sent as multipart parts that the caller builds,
 * the detail upload sends four form fields, and the three reads send no parameters.
 */
package app.profile

import app.common.api.BaseData
import app.profile.model.Grade
import app.profile.model.LessonPeriod
import app.profile.model.UserDetail
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ProfileApi {
    /**
     * Each element of the list goes out as its own part of the multipart body.
     */
    @Multipart
    @POST("http://app.service.example/addFeedBack")
    fun addFeedback(@Part list: List<MultipartBody.Part>): Call<BaseData<Any?>>

    @POST("http://app.service.example/lessonPeriod")
    fun getLessonPeriod(): Call<BaseData<LessonPeriod>>

    @FormUrlEncoded
    @POST("http://app.service.example/uploadUserDetailMessage")
    fun uploadUserDetail(@Field("sex") sex: String,
                         @Field("username") username: String,
                         @Field("schoolDelivery") schoolDelivery: String,
                         @Field("gradeName") gradeName: String): Call<BaseData<UserDetail>>

    @POST("http://app.service.example/userDetailMessage")
    fun getUserDetail(): Call<BaseData<UserDetail>>

    @POST("http://app.service.example/gradeList")
    fun getGradeList(): Call<BaseData<List<Grade>>>
}
