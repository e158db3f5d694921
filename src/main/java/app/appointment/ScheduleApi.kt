package app.appointment

import app.common.api.BaseData
import app.http.client.ApiClientFactory
import app.http.logging.NetworkConfig
import app.schedule.model.AppointmentInfo
import app.schedule.model.TableAndTeacherInfoBean
import app.schedule.model.TeacherProfile
import app.schedule.model.TimeSlot
import p.b0.c_2
import p.b0.e_2
import p.b0.o_2
import p.d_2
import p.u
import p.z.a.h_2

/**
 * Every override forwards its arguments unchanged to api, so this object only holds one shared
 * instance and adds no behaviour of its own.
 */
object ScheduleApi : AppointmentService {
    /**
     * Built once, on first access of ScheduleApi, because Kotlin runs an object's initialiser a
     * single time.
     */
    private val api: AppointmentService =
        u.b_2()
            .c("https://app.lessons.example")
            .a(h_2.d())
            .b(ApiClientFactory.getGsonConverterFactory())
            .j(NetworkConfig.apiClient)
            .f()
            .g(AppointmentService::class.java)

    @e_2
    @o_2("https://app.lessons.example/tableAndTeacherInfo")
    override fun getTeacherSchedule(@c_2("teacherId") teacherId: Int,
                                    @c_2("startTime") startTime: String): d_2<BaseData<ArrayList<TableAndTeacherInfoBean>>> {
        return api.getTeacherSchedule(teacherId, startTime)
    }

    @e_2
    @o_2("https://app.lessons.example/getTimeModelNew")
    override fun getAvailableTimeSlotsNew(@c_2("teacherId") teacherId: Int?,
                                          @c_2("isApp") isApp: Int): d_2<BaseData<ArrayList<TimeSlot>>> {
        // A null teacherId is passed straight through; no default is put in its place.
        return api.getAvailableTimeSlotsNew(teacherId, isApp)
    }

    @e_2
    @o_2("https://app.lessons.example/appointmentTimeNew")
    override fun bookAppointments(@c_2("dateTimes") dateTimes: String,
                                  @c_2("teacherId") teacherId: Int?,
                                  @c_2("isApp") isApp: Int)
            : d_2<BaseData<AppointmentInfo>> {
        // All requested times travel in the one dateTimes string, so the caller must join several
        // into it.
        return api.bookAppointments(dateTimes, teacherId, isApp)
    }

    @e_2
    @o_2("https://app.lessons.example/getTimeModel")
    override fun getAvailableTimeSlots(@c_2("teacherId") teacherId: Int?): d_2<BaseData<ArrayList<TimeSlot>>> {
        return api.getAvailableTimeSlots(teacherId)
    }

    @e_2
    @o_2("https://app.lessons.example/appointmentTime")
    override fun getAppointmentsByIds(@c_2("ids") ids: String,
                                      @c_2("type") type: Int): d_2<BaseData<AppointmentInfo>> {
        return api.getAppointmentsByIds(ids, type)
    }

    @o_2("https://app.lessons.example/teacherList")
    override fun getTeacherList(): d_2<BaseData<List<TeacherProfile>>> {
        return api.getTeacherList()
    }

    @e_2
    @o_2("https://app.lessons.example/appointmentTable")
    override fun getAppointmentTable(@c_2("id") id: String?,
                                     @c_2("teacherId")teacherId: Int): d_2<BaseData<AppointmentInfo>> {
        return api.getAppointmentTable(id, teacherId)
    }

}
