/*
 * Exposes the lesson-booking HTTP endpoints as one shared object by forwarding each
 * AppointmentService call to a Retrofit proxy of that same interface. The proxy is built once, on
 * first use of the object, over the shared NetworkConfig client, and Gson turns every response
 * body into a BaseData wrapper around the model type. Each method only hands back an unexecuted
 * Call, so the caller must run it with execute or enqueue, and one Call object runs only once.
 */
package app.appointment

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import app.schedule.model.AppointmentInfo
import app.schedule.model.TableAndTeacherInfoBean
import app.schedule.model.TeacherProfile
import app.schedule.model.TimeSlot
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ScheduleApi : AppointmentService {
    /**
     * Built when ScheduleApi is first touched and then reused by every method below; Retrofit only
     * accepts the base URL because it ends with a slash.
     */
    private val api: AppointmentService =
        Retrofit.Builder()
            .baseUrl("https://app.lessons.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkConfig.apiClient)
            .build()
            .create(AppointmentService::class.java)

    @FormUrlEncoded
    @POST("https://app.lessons.example/tableAndTeacherInfo")
    override fun getTeacherSchedule(@Field("teacherId") teacherId: Int,
                                    @Field("startTime") startTime: String): Call<BaseData<ArrayList<TableAndTeacherInfoBean>>> {
        return api.getTeacherSchedule(teacherId, startTime)
    }

    @FormUrlEncoded
    @POST("https://app.lessons.example/getTimeModelNew")
    override fun getAvailableTimeSlotsNew(@Field("teacherId") teacherId: Int?,
                                          @Field("isApp") isApp: Int): Call<BaseData<ArrayList<TimeSlot>>> {
        // When teacherId is null, Retrofit leaves the teacherId field out of the form body rather
        // than sending an empty value.
        return api.getAvailableTimeSlotsNew(teacherId, isApp)
    }

    @FormUrlEncoded
    @POST("https://app.lessons.example/appointmentTimeNew")
    override fun bookAppointments(@Field("dateTimes") dateTimes: String,
                                  @Field("teacherId") teacherId: Int?,
                                  @Field("isApp") isApp: Int)
            : Call<BaseData<AppointmentInfo>> {
        // This only builds the request; no booking happens until the returned Call is executed.
        return api.bookAppointments(dateTimes, teacherId, isApp)
    }

    @FormUrlEncoded
    @POST("https://app.lessons.example/getTimeModel")
    override fun getAvailableTimeSlots(@Field("teacherId") teacherId: Int?): Call<BaseData<ArrayList<TimeSlot>>> {
        return api.getAvailableTimeSlots(teacherId)
    }

    @FormUrlEncoded
    @POST("https://app.lessons.example/appointmentTime")
    override fun getAppointmentsByIds(@Field("ids") ids: String,
                                      @Field("type") type: Int): Call<BaseData<AppointmentInfo>> {
        return api.getAppointmentsByIds(ids, type)
    }

    @POST("https://app.lessons.example/teacherList")
    override fun getTeacherList(): Call<BaseData<List<TeacherProfile>>> {
        return api.getTeacherList()
    }

    @FormUrlEncoded
    @POST("https://app.lessons.example/appointmentTable")
    override fun getAppointmentTable(@Field("id") id: String?,
                                     @Field("teacherId")teacherId: Int): Call<BaseData<AppointmentInfo>> {
        return api.getAppointmentTable(id, teacherId)
    }

}
