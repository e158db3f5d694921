/*
 * Shows the user's class appointment status after a level test and lets them act on it. Each time
 * the screen resumes, loadAppointmentState fetches appointment info from ClassRepository. It
 * stores the state, the class id and the lesson id in fields, fills in the date and text views,
 * and calls updateStateView to set the status label and the action button. The click handlers read
 * those fields, so their behaviour depends on the most recent load.
 */
package com.minonix.app.ui.home.test

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common.api.data
import app.common.api.dataOrNull
import app.ui.base.BaseActivity
import com.privelix.ui.home.test.TestReportActivity
import app.core.base.data.repository.ClassRepository
import com.minonix.app.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Job

class TestResultsActivity :BaseActivity (){
    /**
     * Appointment state from the most recent load. When it is 0 the action button books a teacher;
     * any other value makes it enter the classroom.
     */
    private var state = 0
    /**
     * Class info id that enterLiveClass passes to getClassInfo.
     */
    private var tableId = 0
    /**
     * Lesson tableId that the report button passes to TestReportActivity. It stays 0 until the
     * first status load finishes.
     */
    private var id = 0
    /**
     * Level name that state 7 appends to the status text. It is assigned before updateStateView
     * runs.
     */
    private var levelName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_results_activity)
        findViewById<LinearLayout>(R.id.btn_test_results).setOnClickListener {
            TestReportActivity.start(this,id)
        }
        // The branch uses the stored state field, not the button's label text.
        findViewById<TextView>(R.id.comeIn_class).setOnClickListener {
            //预约老师
            if (state == 0){
                loadAppointmentTeacher()
            }
            else{
                //进入教室
                enterLiveClass()
            }
        }
    }
    /**
     * Loading on every resume refreshes the status after the user returns from another screen,
     * such as the report.
     */
    override fun onResume() {
        super.onResume()
        loadAppointmentState()
    }

    /**
     * 进入教室
     * @return Job
     */
    fun enterLiveClass(): Job = loadingDialog().launchWithLoading(this) {
        // Uses the tableId stored by the last status load, so a call made before that load
        // finishes queries id 0.
        val classEntry = ClassRepository.getClassInfo(tableId).dataOrNull()
    }

    /**
     * 查询预约状态
     * @return Job
     */
    fun loadAppointmentState(): Job = loadingDialog().launchWithLoading(this) {
        val appointmentInfo = ClassRepository.getAppointmentInfo().data()
        state = appointmentInfo.state()
        tableId = appointmentInfo.classInfo().id()
        this.id = appointmentInfo.lesson().tableId()
        // The start time text must match this pattern, or SimpleDateFormat.parse throws
        // ParseException. The parsed date feeds both the year view and the month-day view.
        val date = parseDate(appointmentInfo.lesson().startTimeText(), "yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.tv_years).setText(formatDate(date,"yyyy"))
        findViewById<TextView>(R.id.tv_day).setText(formatDate(date,"MM月dd日"))
        findViewById<TextView>(R.id.tv_text).setText(appointmentInfo.lesson().text())
        this.levelName = appointmentInfo.levelName()
        // Runs after levelName is assigned above, so state 7 can append it.
        updateStateView(appointmentInfo.state(), appointmentInfo.stateMessage(), appointmentInfo.classInfo().startTime())
    }
    /**
     * 获取预约老师
     * @return Job
     */
    fun loadAppointmentTeacher(): Job = loadingDialog().launchWithLoading(this) {
        ClassRepository.getAppointmentTeacher().dataOrNull()
        // Reloading after the booking request updates the state field and redraws the label and
        // button to match the new status.
        loadAppointmentState()
    }
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun parseDate(strTime: String?, formatType: String?): Date? {
        // Creates a new formatter on each call, using the default locale and time zone.
        val formatter = SimpleDateFormat(formatType)
        return formatter.parse(strTime)
    }
    @SuppressLint("SimpleDateFormat")
    fun formatDate(data: Date?, formatType: String?): String? {
        val formatter = SimpleDateFormat(formatType)
        return formatter.format(data)
    }
    /**
     * 更新上课状态界面
     * @param state Int
     * @param stateMsg String
     * @param startTime String
     */
    fun updateStateView(state: Int, stateMsg: String, startTime: String) {

        // Only states 0 and 8 show the action button, labelled for booking and entering
        // respectively. State 2 shows the start time, and state 7 appends the level name. Any
        // value not listed here leaves the views as they were.
        when (state) {
            // 显示"预约老师"按钮
            0 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.VISIBLE
                findViewById<TextView>(R.id.comeIn_class).text = "预约老师"
            }
            1 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
            }
            // 显示上课时间
            2 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                // startTime is shown exactly as the class info supplies it, without reformatting.
                findViewById<TextView>(R.id.class_time).text = "上课时间：$startTime"
                findViewById<TextView>(R.id.class_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
            }
            4 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE

            }

            // 状态文案后附加等级名称
            7-> {
                // The level name is joined directly to the message, with no separator between
                // them.
                findViewById<TextView>(R.id.class_state).text = stateMsg+levelName
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
            }
            // 显示"进入教室"按钮
            8 -> {
                findViewById<TextView>(R.id.class_state).text = stateMsg
                findViewById<TextView>(R.id.class_time).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
                findViewById<TextView>(R.id.comeIn_class).visibility = View.VISIBLE
                findViewById<TextView>(R.id.comeIn_class).text="进入教室"
            }
        }

    }
    /**
     * 获取水平测试结果
     * @return Job
     */
    fun getLevelTestResult(testRecordId: Int): Job = loadingDialog().launchWithLoading(this) {
        // Requests the level test result for the given test record id.
        val levelResult = ClassRepository.getLevelTest(testRecordId).dataOrNull()

    }

    companion object Launcher {
        /**
         * Starts the screen with no extras; all its data comes from the load in onResume.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TestResultsActivity::class.java))
        }
    }
}
