/*
 * Shows one course's detail screen, opened through start with a single id that loadData sends to
 * CourseApi.courseInfo. onCreate wires the top menu, the report and cancel buttons,
 * pull-to-refresh and the first load. Every later reload (pull, cancel, end of the countdown) runs
 * loadData again, which stores courseInfo, fills the header, rebuilds both menus and restarts the
 * countdown. Click handlers read courseInfo when tapped and fall back to 0 or empty values while
 * it is unset. Actions that make requests run through the loading dialog's launchBy.
 */
package com.privelix.ui.main.learn.course.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvatec.sdk.common.http.await
import com.renvatec.sdk.common.http.awaitComplete
import com.renvatec.sdk.common.loading.launchBy
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.util.showMessage
import com.renvatec.sdk.router.LearnRouter
import com.renvatec.sdk.video.ui.VideoPlayerActivity
import com.privelix.R
import com.privelix.api.learn.CourseApi
import com.privelix.api.learn.bean.CourseInfoBean
import com.privelix.bindSwipeRefresh
import com.privelix.ui.learn.game.path.GamePathActivity
import com.privelix.ui.learn.question.QuestionActivity
import com.privelix.ui.learn.report.LearnReportActivity
import com.privelix.ui.learn.spoken.SpokenActivity
import com.privelix.ui.learn.textbook.TextbookActivity
import com.privelix.util.loadImage
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.course_detail_activity.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CourseDetailActivity : BaseActivity() {

    companion object {
        const val ID_EXTRA = "intent_id"

        /**
         * The lazy id below reads this extra back.
         */
        fun start(context: Context, id: Int) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(ID_EXTRA, id)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent on first use. A missing extra gives 0, which is still sent to
     * courseInfo.
     */
    private val id by lazy { intent.getIntExtra(ID_EXTRA, 0) }
    /**
     * Written only by loadData and read by every click handler, so taps before the first load use
     * the fallback ids of 0.
     */
    private var courseInfo: CourseInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_detail_activity)

        // Menu positions map to actions by index: 0 runs practice type 5, 1 opens the game path
        // for the course, 2 plays the lesson video, and 3 opens the textbook URL.
        menuView.setClick {
            when (it) {
                0 -> {
                    practice(5, "")
                }
                1 -> {
                    GamePathActivity.start(this, courseInfo?.detail?.courseId ?: 0)
                }
                2 -> {
                    lookVideo()
                }
                3 -> {
                    TextbookActivity.launch(this, courseInfo?.detail?.textbookUrl ?: "")
                }
            }

        }

        // Only an explicit true for reportable opens the report. False, or an unloaded courseInfo,
        // shows the message instead.
        btn_report.setOnClickListener {
            if (courseInfo?.reportable == true) {
                LearnReportActivity.start(this, courseInfo?.detail?.tableId ?: 0)
            } else {
                showMessage(this, "")
            }
        }

        btn_cancelAppointment.setOnClickListener {
            cancelAppointment()
        }

        // Pull-to-refresh and the first load both end in loadData, so both paths fill the screen
        // the same way.
        swipeRefreshLayout.bindSwipeRefresh(this) { loadData() }

        networkStateView.launch(this) { loadData() }
    }

    /**
     * The message and the reload run only after awaitComplete returns. The reload updates the
     * cancel button and time from the new appointment status.
     */
    private fun cancelAppointment() = loadingDialog.launchBy(this) {
        CourseApi.cancelAppointment(courseInfo?.detail?.tableId ?: 0).awaitComplete()
        showMessage(this, "")
        refresh()
    }

    /**
     * Kept so that each new countdown can cancel the previous one.
     */
    private var countdownJob: Job? = null

    private fun countdown() {
        countdownJob?.cancel()
        // Minutes left, taken from the loaded course. If this is zero or negative, no countdown
        // runs.
        val m = courseInfo?.countdownMinutes ?: 0
        if (m <= 0) return

        // Align the start to the beginning of the current minute
        var time = System.currentTimeMillis()
        // Worked example: at 125400 ms, 125400 / 1000 = 125 and 125 % 60 = 5, so 5000 is
        // subtracted and time becomes 120400. The milliseconds part stays.
        time -= time / 1000 % 60 * 1000
        countdownJob = launch {
            while (isActive) {
                // Counts whole seconds since time. The minutes left are m minus the whole elapsed
                // minutes: with m = 10 this gives 10 for s up to 59 and 9 at s = 60.
                val s = (System.currentTimeMillis() - time) / 1000
                val s2 = (m - s / 60).toInt()
                // At zero minutes left the course loads again, which can change the menus, and the
                // loop stops.
                if (s2 <= 0) {
                    networkStateView.launch(this) { loadData() }
                    break
                }
                tv_countdown.text = timeString(s2) + ""
                // Wakes once a second, but the label only changes when a new minute begins.
                // Cancelling the job ends the loop through isActive.
                delay(1000)
            }
        }
    }

    /**
     * Asks for the video URL by this screen's id rather than the table id, then opens the player
     * with it.
     */
    private fun courseBeforeVideo() = loadingDialog.launchBy(this) {
        val url = CourseApi.videoUrl(id).await()
        VideoPlayerActivity.LAUNCHER.start(this@CourseDetailActivity, url)
    }

    /**
     * Uses the table id, or 0 if unset, and hands the returned url, title, token and cover to the
     * router.
     */
    private fun lookVideo() = loadingDialog.launchBy(this) {
        val bean = CourseApi.lookVideo(courseInfo?.detail?.tableId ?: 0).await()
        LearnRouter.openVideo(
            this,
            bean.url,
            bean.title,
            bean.token,
            bean.cover
        )
    }

    private fun openLive() = loadingDialog.launchBy(this) {
        val bean = CourseApi.openLive(courseInfo?.detail?.tableId ?: 0).await()
        // Status 1 opens the live room with the returned data. Any other status shows
        // bean.message.
        if (bean.status == 1) {
            LearnRouter.openLive(
                this,
                bean.roomId,
                bean.teacherId,
                bean.url,
                bean.title
            )
        } else {
            showMessage(this, bean.message)
        }
    }

    /**
     * One request serves menu position 0 (type 5) and list rows 1 and 4 (types 6 and 2). The type
     * is forwarded to QuestionActivity along with the unit and course ids.
     */
    private fun practice(type: Int, title: String) = loadingDialog.launchBy(this) {
        val unitId = courseInfo?.detail?.unitId ?: 0
        val courseId = courseInfo?.detail?.courseId ?: 0
        val bean = CourseApi.practice(type, unitId).await()
        QuestionActivity.start(
            this,
            title,
            bean.questionId,
            bean.questionType,
            type,
            unitId,
            courseId
        )
    }

    private fun refresh() = networkStateView.launch(this) { loadData() }

    /**
     * Declared suspend so that callers supply the coroutine. Both the network-state view and swipe
     * refresh run it.
     */
    suspend fun loadData() {
        val bean = CourseApi.courseInfo(id).await()
        courseInfo = bean

        iv_head.loadImage(this, bean.teacherAvatar, R.drawable.default_user_head)
        tv_teacherName.text = bean.teacherName
        tv_name.text = bean.detail.courseName
        tv_countdown.text = timeString(bean.countdownMinutes) + ""
        v_countdown.visibility = if (bean.countdownMinutes > 0) View.VISIBLE else View.GONE
        // An appointment time of 0 shows the empty text. Otherwise the epoch milliseconds are
        // formatted as year/month/day hour:minute in the device locale.
        tv_time.text = if (bean.detail.appointmentTime == 0L)
            ""
        else
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(
                Date(
                    bean.detail.appointmentTime
                )
            )
        // The cancel button is visible only while appointmentStatus is 2.
        btn_cancelAppointment.visibility = if (bean.detail.appointmentStatus == 2) View.VISIBLE else View.GONE

        // The teacher block stays visible when either the avatar or the name is non-empty.
        v_teacher.visibility = if (bean.teacherAvatar.isNotEmpty() || bean.teacherName.isNotEmpty()) View.VISIBLE else View.GONE

        // At most four menu entries are kept, and only the first two get titles from the course.
        // getOrNull skips titles when fewer entries exist.
        val items = menuView.all.take(4)
        items.getOrNull(0)?.title = bean.firstItemText
        items.getOrNull(1)?.title = bean.secondItemText
        menuView.setData(items)

        val items2 = menuListView.all
        val items3 = ArrayList<MenuListView.Item>()
        // Rebuilds the list from menuListView's current rows. A row set to null is left out, rows
        // 0 to 4 that remain get titles and actions, and rows past index 4 pass through unchanged.
        // For example, status 1 drops rows 0 and 1, so the list starts with the live row.
        for ((index, item2) in items2.withIndex()) {
            var item3: MenuListView.Item? = item2
            // The first two entries are hidden unless the course is open
            if (index <= 1 && (bean.status == 1 || bean.detail.openStatus != 1)) {
                item3 = null
            } else {
                when (index) {
                    0 -> {
                        item3?.title = "" + bean.detail.sequence + ""
                        item3?.setOnClick { courseBeforeVideo() }
                    }
                    1 -> {
                        item3?.title = "课前预习答题"
                        item3?.setOnClick { practice(6, "") }
                    }
                    2 -> {
                        // The live row shows the remaining time only while countdownMinutes is
                        // positive.
                        item3?.title = if (bean.countdownMinutes > 0)
                            (timeString(bean.countdownMinutes) + "") else ""
                        item3?.setOnClick { openLive() }
                    }
                    3 -> {
                        item3?.title = "口语能力提升练习"
                        item3?.setOnClick { SpokenActivity.start(this, courseInfo?.detail?.unitId ?: 0) }
                    }
                    4 -> {
                        item3?.title = "针对课堂所学，查漏补缺"
                        item3?.setOnClick { practice(2, "") }
                    }
                }
            }
            if (item3 != null) {
                items3.add(item3)
            }
        }
        menuListView.setData(items3)

        // Restarted after each load so the countdown follows the newly loaded minutes.
        countdown()
    }

    /**
     * Takes minutes. For 1530 the total is 25 hours, so day is 1, hour is 1 and minutes are 30,
     * and the day branch joins those three numbers. 90 gives hour 1 and minutes 30 in the hour
     * branch. 45 falls through to the plain minute count.
     */
    private fun timeString(time: Int): String {
        var s = (time / 60)
        val day = s / 24
        val hour = s % 24
        s = time % 60
        return when {
            day > 0 -> {
                "$day$hour$s"
            }
            hour > 0 -> {
                "$hour$s"
            }
            else -> {
                "$time"
            }
        }
    }
}
