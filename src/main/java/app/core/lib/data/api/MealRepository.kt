/*
 * There are two Retrofit calls. gradeInfo fetches the data the form is built from: the student
 * name, the class, and the age, grade and training choices. submit posts the chosen name, gradeId
 * and trainId and answers with a testId. Both return Calls that have not been executed, so the
 * caller must execute or enqueue them.
 */
package app.core.lib.data.api

import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.profile.model.Grade
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** 等级测试报名：取测评信息（姓名、班级、培训时间），提交后得到试卷 */
object MealRepository {

    class GradeInfo {
        /**
         * Nullable, unlike studentName, so a reply without a class gives null here.
         */
        @SerializedName("className") var className: String? = null
        @SerializedName("studentName") var studentName: String = ""
        @SerializedName("ages") var ages: ArrayList<Grade> = arrayListOf()
        @SerializedName("grades") var grades: ArrayList<Grade> = arrayListOf()
        @SerializedName("trains") var trains: ArrayList<Grade> = arrayListOf()
    }

    class SubmitResult {
        @SerializedName("testId") var testId: Int = 0
    }

    private interface Api {
        @POST("http://app.service.example/gradeTestInfo")
        fun gradeInfo(): Call<BaseData<GradeInfo>>

        /**
         * Form-encoded: the three arguments go into the request body under the keys name, gradeId
         * and trainId.
         */
        @FormUrlEncoded
        @POST("http://app.service.example/submitGradeTest")
        fun submit(@Field("name") name: String, @Field("gradeId") gradeId: Int, @Field("trainId") trainId: Int): Call<BaseData<SubmitResult>>
    }

    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(Api::class.java)

    fun gradeInfo() = api.gradeInfo()

    fun submit(name: String, gradeId: Int, trainId: Int) = api.submit(name, gradeId, trainId)
}
