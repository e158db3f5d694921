/*
 * Shows the details of one course, fetched by the id passed in through start, and sends the user
 * on to a report, a textbook outline, a live room or question screens. onCreate wires the buttons
 * and then calls launchNetworkState, which runs loadCourseDetail inside the network-state view.
 * Pull-to-refresh and each FinishEvents.finish signal load the course again. loadCourseDetail
 * replaces the shared courseDetail field, and every button handler reads tableId, name and unit
 * names from it, so the handlers act on the latest successful load.
 */
package com.minonix.app.ui.main.learn.course.detail

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.common.api.data
import app.ui.listeners.setOnRefreshListener
import app.course.api.CourseApiService
import app.events.FinishEvents
import app.exam.model.CourseDetail
import app.image.loadUrlPlaceholder
import app.learn.dialog.CancelAppointmentDialog
import app.permission.ui.LiveNavigator
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
import com.privelix.ui.main.learn.RadarView
import kotlinx.android.synthetic.main.course_detail_activity.*
import kotlinx.coroutines.Job
import java.util.Calendar

class CourseDetailActivity : BaseActivity() {

    /**
     * Registered at construction with this activity as owner, so every observed finish signal
     * reloads the course through the network-state view.
     */
    init {
        FinishEvents.finish.observe(this) {
            launchNetworkState()
        }
    }

    /**
     * Falls back to 0 when the extra is absent; the same value is both the course id for the
     * detail request and the unitId handed to question screens.
     */
    private val courseId by lazy { intent.getIntExtra(EXTRA_COURSE_ID, 0) }
    private val cancelAppointmentDialog by lazy { CancelAppointmentDialog(this) }
    /**
     * Starts as an empty CourseDetail, so buttons tapped before the first load completes read its
     * default values.
     */
    var courseDetail = CourseDetail()


    companion object {
        private const val EXTRA_COURSE_ID = "intent_courseId"

        // Stores the id under EXTRA_COURSE_ID, the key courseId reads back lazily.
        fun start(context: Context, courseId: Int) {
            context.startActivity(Intent(context, CourseDetailActivity::class.java).apply {
                putExtra(EXTRA_COURSE_ID, courseId)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_detail_activity)

        btn_report.setOnClickListener { openReport() }
        btn_cancelAppointment.setOnClickListener {
            // The dialog is given cancelNum, and cancelAppointment runs only from its confirm
            // callback.
            cancelAppointmentDialog.showCancelConfirm(courseDetail.cancelNum) { cancelAppointment() }
        }

        btn_joinLive.setOnClickListener { joinLive() }


        btn_game.setOnClickListener {
            // The title is the name of the first unit whose type is 2, or an empty string if there
            // is no such unit.
            startQuestion(QuestionActivity.QuestionType.Type3, courseDetail.courseUnitList.find { it.type == 2 }?.name ?: "", courseId)
        }
        btn_spoken.setOnClickListener {
            startQuestion(QuestionActivity.QuestionType.Type5, courseDetail.courseUnitList.find { it.type == 3 }?.name ?: "", courseId)
        }
        btn_textbook.setOnClickListener { openTextbook() }

        btn_practice.setOnClickListener {
            startQuestion(QuestionActivity.QuestionType.Type1, courseDetail.courseUnitList.find { it.type == 1 }?.name ?: "", courseId)
        }
        // Only MenuCourseSpeak items open a question screen; clicks on any other item type do
        // nothing.
        menuListView.setClickItem { bean, _ ->
            when (bean) {
                is MenuCourseSpeak -> startQuestion(QuestionActivity.QuestionType.Type6, bean.title, courseId)
            }
        }
        swipeRefreshLayout.setOnRefreshListener(this) {
            loadCourseDetail()
        }
        launchNetworkState()
    }


    private fun launchNetworkState(): Job = networkStateView.launch(this) {
        loadCourseDetail()
    }

    private fun openTextbook(): Job = loadingProgress.runWithLoading(this) {
        val syllabus = CourseApiService.getSyllabus(courseDetail.tableId).data()
        CourseOutlineActivity.start(this@CourseDetailActivity, syllabus, courseDetail.name)
    }

    private fun cancelAppointment(): Job = loadingProgress.runWithLoading(this) {
        // The second argument is 1 only when appointmentFlag is 1, otherwise null. The course is
        // then reloaded so the status label and buttons show the cancellation.
        CourseApiService.cancelAppointment(courseDetail.tableId, if (courseDetail.appointmentFlag == 1) 1 else null).data()
        loadCourseDetail()
    }

    private fun startQuestion(type: QuestionActivity.QuestionType, title: String, unitId: Int): Job = loadingProgress.runWithLoading(this) {
        QuestionActivity.start(this@CourseDetailActivity, type, title, unitId)
    }

    private fun joinLive(): Job = loadingProgress.runWithLoading(this) {
        CourseApiService.getLiveInfo(courseDetail.tableId).data().apply {
            // A code of 1 opens the live room with the returned room and user credentials; any
            // other code shows the returned message as a toast.
            if (code == 1) LiveNavigator.open(this@CourseDetailActivity, roomId, token, userId, nickname, role) else showShortToast(message)
        }
    }

    private fun openReport(): Job = loadingProgress.runWithLoading(this) {
        val report = CourseApiService.getReport(courseDetail.tableId).data()
        // The report text is the score line, a blank line, then the evaluation, shown in the
        // outline screen under the course name.
        CourseOutlineActivity.start(this@CourseDetailActivity, "得分 ${report.score}\n\n${report.evaluation}", courseDetail.name)
    }


    // "yyyy-MM-dd HH:mm" -> "yyyy年MM月dd日 <weekday> <clock>"; falls back to the raw start time
    private fun formatDateTime(startTime: String, clock: String): String {
        // Any failure, such as fewer than three date parts or a non-numeric part, lands in the
        // catch and returns startTime unchanged.
        return try {

            val firstLine = startTime.split(" ")
                .first()
                .replaceFirst("-", "年")
                .replaceFirst("-", "月") + "日"

            val calendar = Calendar.getInstance()
            val dateStr = startTime.split(" ").first()
            val (year, month, day) = dateStr.split("-").map { it.toInt() }
            // Calendar months are zero-based, hence month - 1; a lenient Calendar rolls an
            // out-of-range day forward instead of throwing.
            calendar.set(year, month - 1, day, 0, 0, 0)

            "$firstLine ${getWeekName(calendar.get(Calendar.DAY_OF_WEEK))} $clock"
        } catch (e: Exception) {
            startTime
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, which run from Sunday to Saturday, to weekday labels; any
     * other value gives an empty string.
     */
    private fun getWeekName(week: Int): String {
        return when (week) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
    }

    /**
     * The field and the views change only after data() returns, so if the request fails they keep
     * their previous values.
     */
    private suspend fun loadCourseDetail() {
        val course = CourseApiService.getCourseDetail(courseId).data()
        courseDetail = course
        iv_head.loadUrlPlaceholder(course.avatar, R.drawable.default_user_head)
        tv_teacherName.text = course.teacherName
        tv_name.text = course.name
        tv_time.text = formatDateTime(course.startTime, course.clock)
        v_time.isVisible = course.status != 1

        btn_cancelAppointment.isVisible = course.status == 2
        btn_joinLive.isVisible = course.status == 10
        btn_joinLive.backgroundTintList = ColorStateList.valueOf((if (course.status == 10) 0xFF1AA6B7 else 0xFFCCCCCC).toInt())

        // Each known status code has a label; any unknown code leaves the label blank.
        tv_state.text = when (course.status) {
            1 -> "约课"

            2 -> "已预约"
            3 -> "已上课"
            5 -> "已取消"
            6 -> "扣课"
            10 -> "上课中"
            4 -> "旷课"
            else -> ""
        }

        // Colours are ARGB longs converted to Int. The fallback 0 has zero alpha, which makes the
        // tint transparent for status 1 and unknown codes.
        tv_state.backgroundTintList = ColorStateList.valueOf(
            when (course.status) {
                10 -> 0xFFFF5A64
                2 -> 0xFF1AA6B7
                3 -> 0xFFCCCCCC
                5 -> 0xFFCCCCCC
                6 -> 0xFFCCCCCC
                4 -> 0xFFFF5A64
                else -> 0x0L
            }.toInt()
        )


        v_teacher.isVisible = course.status != 1
        menuListView.setItem(0, ViewerCountBinder(course))

        // Menu positions 0 to 5 are each given a binder built with this activity.
        menuListView.setItem(0, AppointmentEnabledBinder(this))
        menuListView.setItem(1, ReservedBinder(this))
        menuListView.setItem(2, FinishedBinder(this))
        menuListView.setItem(3, StatusThreeBinder(this))
        menuListView.setItem(4, FreeBinder(this))
        menuListView.setItem(5, LockedBinder(this))


        // A missing performance falls back to a default object, so the radar still receives five
        // entries. Scores are divided by 100, so a score of 85 is drawn at 0.85.
        val performance = course.performance ?: CourseDetail.Performance()
        val radarEntries = arrayListOf(
            RadarView.RadarItem("课堂互动", performance.interaction / 100f),
            RadarView.RadarItem("学习热情", performance.enthusiasm / 100f),
            RadarView.RadarItem("愉悦度", performance.pleasure / 100f),
            RadarView.RadarItem("注意力", performance.attention / 100f),
            RadarView.RadarItem("表达欲", performance.expression / 100f),
        )

        radarView.setData(radarEntries)

        v_performance.visibility = if (course.performance != null) View.VISIBLE else View.GONE
        // Each finish indicator is shown unless its flag equals exactly 1.
        v_practiceFinish.isVisible = course.practiceFinish != 1
        v_spokenFinish.isVisible = course.spokenFinish != 1
    }
}
