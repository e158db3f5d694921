package app.appointment

import app.common.api.BaseData
import app.schedule.model.AppointmentInfo
import app.schedule.model.TableAndTeacherInfoBean
import app.schedule.model.TeacherProfile
import app.schedule.model.TimeSlot
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppointmentService {
    /**
     * Gets teacher's teaching schedule
     * @param teacherId Teacher ID
     * @param startTime Start time
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/tableAndTeacherInfo")
    fun getTeacherSchedule(
        @Field("teacherId") teacherId: Int = 0,
        @Field("startTime") startTime: String = ""
    ): Call<BaseData<ArrayList<TableAndTeacherInfoBean>>>

    /**
     * Gets available time slots (new API)
     * @param type Optional value sent as the teacherId field
     * @param isApp App flag (defaults to 1)
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/getTimeModelNew")
    fun getAvailableTimeSlotsNew(
        @Field("teacherId") type: Int? = null,
        @Field("isApp") isApp: Int = 1
    ): Call<BaseData<ArrayList<TimeSlot>>>

    /**
     * Books appointments for selected time slots (new API)
     * @param dateTimes Date-time string
     * @param teacherId Optional teacher ID
     * @param isApp App flag (defaults to 1)
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/appointmentTimeNew")
    fun bookAppointments(
        @Field("dateTimes") dateTimes: String = "",
        @Field("teacherId") teacherId: Int? = null,
        @Field("isApp") isApp: Int = 1
    ): Call<BaseData<AppointmentInfo>>

    /**
     * Gets available appointment time slots (old API)
     * @param type Optional value sent as the teacherId field
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/getTimeModel")
    fun getAvailableTimeSlots(
        @Field("teacherId") type: Int? = null
    ): Call<BaseData<ArrayList<TimeSlot>>>

    /**
     * Sends appointment time IDs
     * @param ids Appointment time IDs
     * @param type Type (defaults to 1)
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/appointmentTime")
    fun getAppointmentsByIds(
        @Field("ids") ids: String = "",
        @Field("type") type: Int = 1
    ): Call<BaseData<AppointmentInfo>>

    /**
     * Fetches list of teachers
     * @return List of teacher profiles
     */
    @POST("https://app.learning.example/teacherList")
    fun getTeacherList(): Call<BaseData<List<TeacherProfile>>>

    /**
     * Gets appointment table
     * @param ids Value sent as the id field
     * @param teacherId Teacher ID
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/appointmentTable")
    fun getAppointmentTable(
        @Field("id") ids: String? = "",
        @Field("teacherId") teacherId: Int = 0
    ): Call<BaseData<AppointmentInfo>>
}
