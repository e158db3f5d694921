/*
 * Shows a test result screen that fetches the current appointment status each time it resumes and
 * drives one action button from that status. appointmentState stores the status code, the test
 * record id and the appointment id in fields, fills the date and content text, then passes status,
 * message and start time to updateView. The action button reads the stored status: 0 books a
 * teacher and then refetches, while any other value enters the live class with the stored
 * appointment id. The report button opens TestReportActivity with the stored test record id, so
 * both buttons use the initial zeros until a fetch succeeds.
 */
package com.privelix.ui.home.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.privelix.R
import com.privelix.ext.launchRequest
import com.privelix.net.api.apiService
import com.privelix.net.awaitResult
import com.privelix.ui.BaseActivity
import java.text.SimpleDateFormat
import java.util.Date

class TestResultsActivity : BaseActivity() {

    /**
     * Last status code from the server; the default 0 makes the action button book a teacher until
     * a fetch replaces it.
     */
    private var state : Int =0
    /**
     * Test record id passed to the report screen.
     */
    private var tableId: Int =0
    /**
     * Appointment id passed to enterLiveClass.
     */
    private var id: Int=0
    /**
     * Appended to the status message only when the status is 7.
     */
    private var levelName:String="" //級別

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_results_activity)
        // Opens the report for whatever tableId holds when tapped, which is 0 before the first
        // fetch.
        findViewById<LinearLayout>(R.id.btn_test_results).setOnClickListener {
            tableId?.let {
                TestReportActivity.start(this@TestResultsActivity, it)
            }
        }
        findViewById<TextView>(R.id.comeIn_class).setOnClickListener {
            if (state == 0){
                appointmentTeacher()
            }else{
                EnterLiveClass()
            }
        }
    }

    /**
     * Refetching on every resume keeps the fields and views current after returning from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        appointmentState()
    }

    /**
     * 登录上课接口
     */
    fun EnterLiveClass() = scope().launchRequest(this, false) {
        awaitResult(apiService.enterLiveClass(id))
    }

    /**
     * 查看上课状态
     */
    fun appointmentState() = scope().launchRequest(this, false) {
        // The result is forced non-null, so a null response throws inside the request block.
        val result = awaitResult(apiService.appointmentState())!!

        state = result.state
        tableId = result.testInfo.id
        id=result.appointment.id

        // createTime must match this pattern from its start, otherwise parse throws
        // ParseException.
        val date = stringToDate(result.testInfo.createTime, "yyyy-MM-dd HH:mm:ss")

        findViewById<TextView>(R.id.tv_years).text = dateToString(date, "yyyy")
        findViewById<TextView>(R.id.tv_day).text = dateToString(date, "MM月dd日")
        findViewById<TextView>(R.id.tv_text).text = result.testInfo.content

        // Set before updateView runs so status 7 shows the new level name.
        levelName = result.levelName

        updateView(result.state, result.stateMsg, result.appointment.startTime)
    }


    /**
     * 预约老师
     */
    fun appointmentTeacher() = scope().launchRequest(this, false) {
        awaitResult(apiService.appointmentTeacher())

        // Refetches so the stored status and the button change after booking.
        appointmentState()
    }


    /**
     * 更新状态
     */
    fun updateView(state: Int, stateMsg: String, startTime: String) {


            // Only 0 and 8 show the action button, only 2 shows the start time, and codes not
            // listed here leave every view unchanged.
            when (state) {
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
                2 -> {
                    findViewById<TextView>(R.id.class_state).text = stateMsg
                    findViewById<TextView>(R.id.class_time).text = "上课时间："+startTime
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
                7 -> {
                    findViewById<TextView>(R.id.class_state).text = stateMsg+levelName
                    findViewById<TextView>(R.id.class_time).visibility = View.GONE
                    findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
                    findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
                }
                8 -> {
                    findViewById<TextView>(R.id.class_state).text = stateMsg
                    findViewById<TextView>(R.id.class_time).visibility = View.GONE
                    findViewById<TextView>(R.id.comeIn_class).visibility = View.GONE
                    findViewById<TextView>(R.id.comeIn_class).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.comeIn_class).text = "进入教室"
                }
            }

    }


    /**
     *字符串转换为日期格式
     */
    fun stringToDate(strTime: String?, formatType: String?): Date? {
        // Uses the default locale and time zone for parsing.
        val formatter = SimpleDateFormat(formatType)
        var date: Date?= null
        date = formatter.parse(strTime)
        return date
    }


    /**
     *日期转换为字符串
     */
    fun dateToString(data: Date?, formatType: String?): String? = SimpleDateFormat(formatType).format(data)


    /**
     * Awaits the level test result for the given record id inside the same request helper.
     */
    fun getLevelTestResult(testRecordId: Int) = scope().launchRequest(this, false) { awaitResult(apiService.levelTestResult(testRecordId)) }

    companion object {
        fun start(context: Context) {
            // Starts without extras, since the screen loads everything from the status request.
            context.startActivity(Intent(context, TestResultsActivity::class.java))
        }
    }

}
