/*
 * The Retrofit calls for the level test's state and for booking the teacher both answer with
 * AppointmentInfo. The class and report calls forward to HomeApi. Every function returns a Call
 * that has not been executed, so nothing is sent until the caller executes or enqueues it. Gson
 * fills the nested types, and the code reads them only through their accessor functions.
 */
package app.core.base.data.repository

import app.common.api.BaseData
import com.google.gson.annotations.SerializedName
import com.privelix.api.home.HomeApi
import com.privelix.api.home.bean.GetLevelTestResultBean
import com.privelix.api.home.bean.LiveClassBean
import retrofit2.Call
import retrofit2.http.POST
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The level test assessment: its appointment state, booking the teacher, its class and the report. */
object ClassRepository {

    /**
     * Starts with fresh ClassInfo and Lesson instances, so classInfo() and lesson() return empty
     * objects rather than null when the reply lacks those keys.
     */
    class AppointmentInfo {
        @SerializedName("state") private val state = 0
        @SerializedName("stateMessage") private val stateMessage = ""
        @SerializedName("levelName") private val levelName = ""
        @SerializedName("classInfo") private val classInfo = ClassInfo()
        @SerializedName("lesson") private val lesson = Lesson()
        fun state() = state
        fun stateMessage() = stateMessage
        fun levelName() = levelName
        fun classInfo() = classInfo
        fun lesson() = lesson
    }

    /**
     * A different type from app.classwork.model.ClassInfo; AppointmentInfo holds this nested one.
     */
    class ClassInfo {
        @SerializedName("id") private val id = 0
        @SerializedName("startTime") private val startTime = ""
        fun id() = id
        fun startTime() = startTime
    }

    class Lesson {
        @SerializedName("tableId") private val tableId = 0
        @SerializedName("startTimeText") private val startTimeText = ""
        @SerializedName("text") private val text = ""
        fun tableId() = tableId
        fun startTimeText() = startTimeText
        fun text() = text
    }

    private interface Api {
        @POST("http://app.service.example/levelTest/state")
        fun getAppointmentInfo(): Call<BaseData<AppointmentInfo>>

        @POST("http://app.service.example/levelTest/appointment")
        fun getAppointmentTeacher(): Call<BaseData<AppointmentInfo>>
    }

    /**
     * Built once with the object. Both request paths are absolute URLs, so the base URL plays no
     * part in resolving them.
     */
    private val api = Retrofit.Builder()
        .baseUrl("http://app.service.example")
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(ApiClientFactory.converterFactory)
        .client(NetworkConfig.apiClient)
        .build()
        .create(Api::class.java)

    fun getAppointmentInfo() = api.getAppointmentInfo()

    fun getAppointmentTeacher() = api.getAppointmentTeacher()

    /**
     * Served by HomeApi, not by this object's own Retrofit interface.
     */
    fun getClassInfo(tableId: Int): Call<BaseData<LiveClassBean>> = HomeApi.getLiveClass(tableId)

    fun getLevelTest(testRecordId: Int): Call<BaseData<GetLevelTestResultBean>> = HomeApi.getLevelTestResult(testRecordId)
}
