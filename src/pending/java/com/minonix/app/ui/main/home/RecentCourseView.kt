/*
 * Shows one course card, or an empty placeholder, with a live countdown to its start time. setData
 * switches between the card and the placeholder, copies the record's fields into the child views
 * through update, and restarts a coroutine countdown. The click listeners read the stored data
 * only when a click happens, so they always pass the latest record to callbacks that the host can
 * replace.
 */
package com.minonix.app.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.base.common.course.meal.model.RoomParams
import app.base.common.util.image.loadUrlPlaceholder
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RecentCourseView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Holds the countdown that is running now; setData cancels it before starting a new one, so
     * only one coroutine writes tv_countTime.
     */
    private var job: Job? = null
    /**
     * The listeners read this only at click time, which comes after init has set it.
     */
    private lateinit var data: RoomParams.RoomServer

    /**
     * Each callback starts as a do-nothing object, so a click before the host assigns one has no
     * effect.
     */
    var appointment: () -> Unit = AppointmentDefault
    var live: (course: RoomParams.RoomServer) -> Unit = LiveDefault

    var previewVideo: (id: Int) -> Unit = PreviewVideoDefault
    var courseOutline: (course: RoomParams.RoomServer) -> Unit = CourseOutlineDefault
    var oralPractice: (unitChildId: Int) -> Unit = OralPracticeDefault
    var questionsBefore: (unitChildId: Int) -> Unit = QuestionsBeforeDefault

    init {
        inflate(context, R.layout.main_home_fragment_recent_course_view, this)
        findViewById<LinearLayout>(R.id.btn_appointment).setOnClickListener {
            appointment()
        }
        findViewById<LinearLayout>(R.id.btn_previewVideo).setOnClickListener {
            previewVideo(data.id)
        }
        findViewById<LinearLayout>(R.id.btn_courseOutline).setOnClickListener {
            courseOutline(data)
        }
        findViewById<LinearLayout>(R.id.btn_oralPractice).setOnClickListener {
            oralPractice(data.unitChildId)
        }
        findViewById<LinearLayout>(R.id.btn_questionsBefore).setOnClickListener {
            questionsBefore(data.unitChildId)
        }
        setOnClickListener {
            // The card opens the live room only when the id is not 0 and liveStatus is 1, the same
            // liveStatus test that shows btn_live.
            if (data.id == 0 || data.liveStatus != 1) {
                return@setOnClickListener
            }
            live(data)
        }
        data = RoomParams.RoomServer()
    }

    // Shows a countdown until startTime, then hides it and calls countTimeEnd.
    private fun countTime(coroutineScope: CoroutineScope, startTime: Long, countTimeEnd: () -> Unit): Job {
        // If startTime has already passed, the countdown is hidden and the coroutine returns
        // without calling countTimeEnd.
        return coroutineScope.launch {
            var timeLeft = startTime - System.currentTimeMillis()
            if (timeLeft <= 0) {
                findViewById<TextView>(R.id.tv_countTime).visibility = GONE
                return@launch
            }
            findViewById<TextView>(R.id.tv_countTime).visibility = VISIBLE
            // The loop tests the remainder from the previous pass. If the job is cancelled, the
            // coroutine stops at delay, and countTimeEnd is skipped.
            while (isActive && timeLeft > 0) {
                // The remainder is taken from the clock on each pass, so lateness in delay does
                // not build up. For example, 3,725,000 ms gives h=1, m=2, s=5, shown as "1:02:05",
                // and 125,000 ms is shown as "02:05".
                val time = startTime - System.currentTimeMillis()
                val s = (time / 1000) % 60
                val m = ((time / 1000) / 60) % 60
                val h = ((time / 1000) / 60) / 60
                findViewById<TextView>(R.id.tv_countTime).text = if (h > 0) {
                    String.format("%d:%02d:%02d", h, m, s)
                } else {
                    String.format("%02d:%02d", m, s)
                }
                timeLeft = time
                delay(1000L)
            }
            findViewById<TextView>(R.id.tv_countTime).visibility = GONE
            countTimeEnd()
        }
    }

    private fun update(data: RoomParams.RoomServer) {
        this.data = data
        // Type 1 shows the tutorial label in place of the bottom menu. Only type 0 gets the big
        // background.
        findViewById<LinearLayout>(R.id.v_bottomMenu).visibility = if (data.type == 1) GONE else VISIBLE
        findViewById<TextView>(R.id.v_tutorial).visibility = if (data.type == 1) VISIBLE else GONE
        findViewById<FrameLayout>(R.id.v_common).setBackgroundResource(
            if (data.type == 0) {
                R.drawable.main_home_fragment_recent_course_view_background_big
            } else {
                R.drawable.main_home_fragment_recent_course_view_background
            }
        )
        // startTime is a string of epoch milliseconds. If the text is not a number, toLong throws
        // and the raw string is shown instead.
        findViewById<TextView>(R.id.tv_time).text = try {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(data.startTime.toLong()))
        } catch (e: Exception) {
            data.startTime
        }
        findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(data.avatar, R.drawable.icon_default_head)
        findViewById<TextView>(R.id.tv_title).text = data.title
        findViewById<TextView>(R.id.tv_teacherName).text = data.teacherName
        findViewById<TextView>(R.id.tv_state).visibility = if (data.state == 1 ) VISIBLE else GONE
        findViewById<LinearLayout>(R.id.btn_live).visibility = if (data.liveStatus == 1) VISIBLE else GONE
    }

    fun setData(data: RoomParams.RoomServer?, coroutineScope: CoroutineScope, countTimeEnd: () -> Unit) {
        // A null record shows the placeholder and skips update, so data keeps the previous record
        // for the listeners.
        findViewById<LinearLayout>(R.id.v_empty).visibility = if (data == null) VISIBLE else GONE
        findViewById<FrameLayout>(R.id.v_common).visibility = if (data == null) GONE else VISIBLE
        data?.let {
            update(it)
        }
        job?.cancel()
        job = countTime(
            coroutineScope,
            data?.startTime?.toLongOrNull()?.coerceAtLeast(0) ?: 0,
            countTimeEnd
        )
    }
}
