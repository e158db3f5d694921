/*
 * Shows the result of a level test and the actions around it: booking a teacher, replaying a
 * recording or joining a live class. Each onResume calls getLevelTestResult, which fetches the
 * home level-test status, stores the session fields (tableId, serial, path, number, recordTitle
 * and others) in the activity and passes the status to updateView. Only status 3 goes on to fetch
 * the detailed result and fill the point list, curve, phase bar and radar chart. The btn_apply tap
 * handler reads testState and those stored fields, so what a tap does depends on the last
 * completed fetch. Callers open the screen through the companion's start, which writes the intent
 * extras that the lazy properties read.
 */
package com.privelix.ui.home.test

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.view.NetworkStateView
import com.minonix.app.App
import com.privelix.R
import app.common.api.dataOrNull
import com.privelix.api.home.HomeApi
import com.privelix.api.home.bean.GetLevelTestResultBean
import com.privelix.common.recyclerview.SimpleAdapter
import app.util.ToastUtil
import com.privelix.coroutine.launch
import com.privelix.coroutine.scope
import app.ui.base.BaseActivity
import com.privelix.ui.home.test.view.PhaseViewRecycleView
import com.minonix.app.ui.home.test.view.RadarView2
import com.privelix.ui.home.test.view.StudyBendLine
import com.live.room.helper.ClassroomLauncher

class TestReportActivity : BaseActivity() {

    /**
     * Status code from the latest getLevelTestResult run. It stays 0 until the first fetch
     * completes, so a tap on btn_apply before then is handled as status 0 and books a teacher.
     */
    var testState: Int = 0

    /**
     * Read from the intent on first access and 0 when the extra is absent; used as the record id
     * for the detailed result request.
     */
    val testRecordId: Int by lazy { this.intent.getIntExtra(extraTestRecordId, 0) }

    /**
     * Any non-zero value marks tv_yuyue as booked in initView and makes its tap do nothing.
     */
    val state: Int by lazy { this.intent.getIntExtra(extraState, 0) }

    private val levelTestData: GetLevelTestResultBean by lazy {
        this.intent.getSerializableExtra(extraLevelTestData) as GetLevelTestResultBean
    }

    /**
     * Room key sent to HomeApi.getLiveClass by enterLiveClass; filled by getLevelTestResult.
     */
    private var tableId: Int = 0

    /**
     * Ordered level labels; the position of the report's level here is the index highlighted in
     * the phase bar, so "E3" gives index 2.
     */
    var phaseData = arrayListOf("E1", "E2", "E3", "E4", "E5", "E6", "E7", "E8")

    /**
     * These strings are overwritten from levelTest.info on every fetch; serial, path, recordTitle
     * and number feed the replay launch in btn_apply's handler.
     */
    private var companyId = ""
    private var username = ""
    private var lubotoken = ""
    private var serial = ""
    private var path = ""
    private var recordTitle = ""
    private var number = ""

    /**
     * Flattened list rows, rebuilt from result.pointList on each fetch and handed to
     * simpleAdapter.
     */
    var date = arrayListOf<GetLevelTestResultBean.LevelTextDate>()

    /**
     * Each row shows its content and an on or off check image; only choose == 1 gets the on image,
     * so any other value shows off.
     */
    var simpleAdapter = SimpleAdapter<GetLevelTestResultBean.LevelTextDate>()
            .bind(R.layout.test_report_item) { data: GetLevelTestResultBean.LevelTextDate, position: Int ->
                // the lambda's receiver is the item view
                if (data.choose == 1) {
                    findViewById<ImageView>(R.id.iv_select).setImageResource(R.drawable.test_report_choose_on2)
                } else {
                    findViewById<ImageView>(R.id.iv_select).setImageResource(R.drawable.test_report_choose_off2)
                }
                findViewById<TextView>(R.id.tv_content).text = data.content
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up its views.
        setContentView(R.layout.test_report_activity)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every return to the foreground, so the status and button reflect the server
        // each time.
        getLevelTestResult()
    }

    /**
     * Asks the server for the classroom of tableId and enters it with the returned room id, user
     * name, password and role as a string; a null result does nothing.
     */
    fun enterLiveClass() = scope().launch(this) {

        val result = HomeApi.getLiveClass(this@TestReportActivity.tableId).dataOrNull()

        result?.let {
            ClassroomLauncher.enterRoom(this@TestReportActivity, it.roomId, it.userName, it.password, it.role.toString())
        }
    }

    /**
     * Sends the booking request, then labels btn_apply as booked and refetches, letting updateView
     * set the button from the server's status.
     */
    fun appointmentTeacher() = scope().launch(this) {
        HomeApi.appointment().dataOrNull()

        findViewById<TextView>(R.id.btn_apply).text = "已预约"
        getLevelTestResult()

    }

    @SuppressLint("SetTextI18n")
    fun getLevelTestResult() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        // The status fields are stored before any view changes, so the tap handler sees the same
        // status that the views show.
        val levelTest = HomeApi.getHomeLevelTest().dataOrNull()!!
        this@TestReportActivity.testState = levelTest.state
        tableId = levelTest.info.tableId
        companyId = levelTest.info.companyId
        username = levelTest.info.username
        lubotoken = levelTest.info.lubotoken
        serial = levelTest.info.serial
        path = levelTest.info.path
        recordTitle = levelTest.info.recordTitle
        number = levelTest.info.number
        this@TestReportActivity.updateView(levelTest.state, levelTest.stateMsg, levelTest.info.startTime)
        // Status 3 shows both report sections and hides the booking view; any other status does
        // the reverse and returns before the detailed result is fetched.
        if (levelTest.state == 3) {
            findViewById<LinearLayout>(R.id.ll_report).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll__report_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_to_appointment_view).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_report).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll__report_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_to_appointment_view).visibility = View.VISIBLE
        }
        if (levelTest.state != 3) {
            return@launch
        }
        // A null result returns early, leaving the list and charts as they were.
        var result = HomeApi.getLevelTestResult(testRecordId).dataOrNull()
        if (result == null) {
            return@launch
        }

        // Clearing first stops repeated resumes from appending duplicate rows.
        date.clear()
        // Each comma-separated piece of a point entry becomes its own row carrying that entry's
        // choose flag; an entry with points "a,b" and choose 1 gives two checked rows.
        for (pointIndex in 0 until result.pointList.size) {
            for (points in result.pointList[pointIndex].points.split(",")) {
                val data = GetLevelTestResultBean.LevelTextDate()
                data.content = points
                data.choose = result.pointList[pointIndex].choose
                date.add(data)
            }
        }

        simpleAdapter.setData(date)

        setStudyBendLine(result.level)
        findViewById<TextView>(R.id.tv_studebt_name).text = "${result.studentName}，目前你的英语水平处于 ${result.level} 阶段"
        findViewById<TextView>(R.id.test_time).text = "本次测试时间：${result.testTime}"
        // 找到了评估报告里的英语水平在这这8个水平里时候的index就可以知道在第几个index
        for (phaseIndex in phaseData.indices) {
            if (phaseData[phaseIndex] == result.level) {
                findViewById<View>(R.id.phase_view).findViewById<PhaseViewRecycleView>(R.id.phaseViewRecycleView).setdata(phaseData, phaseIndex)
            }
        }

        // 算出几个方面待提升
        var weakCount = 0
        // Each ability goes to the radar chart with its index, score, name and the total count. A
        // score below 60 counts as weak, so scores 45, 80 and 59 give a count of 2.
        for (infoNum in 0 until result.abilityList.size) {
            findViewById<RadarView2>(R.id.radarView).setmData(infoNum, result.abilityList[infoNum].score, result.abilityList[infoNum].name, result.abilityList.size)
            if (result.abilityList[infoNum].score < 60) {
                weakCount += 1
            }
        }
        findViewById<TextView>(R.id.Increase_the_number).text = "你有以下 $weakCount 个方面待提高"

        findViewById<TextView>(R.id.tv_content).text = result.content
    }

    companion object {

        /**
         * Keys shared by start and the lazy intent properties.
         */
        var extraTestRecordId = "intent_testRecordId"
        var extraState = "intent_state"
        var extraLevelTestData = "intent_LevelTestData"

        /**
         * state defaults to 0 and levelTestData to null when the caller omits them.
         */
        fun start(context: Context, testRecordId: Int, state: Int? = 0, levelTestData: GetLevelTestResultBean? = null) {
            val intent = Intent(context, TestReportActivity::class.java)
            intent.putExtra(extraTestRecordId, testRecordId)
            intent.putExtra(extraState, state)
            intent.putExtra(extraLevelTestData, levelTestData)

            context.startActivity(intent)
        }
    }

    @SuppressLint("ResourceAsColor")
    fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        val text: SpannableString = SpannableString("Starlite 真人外教1对1实时场景教学").apply {
            val highlightSpan: Any = ForegroundColorSpan(ContextCompat.getColor(this@TestReportActivity, R.color.text02ACC3))
            // Colours the characters at indices 10 to 16 with text02ACC3; the end index 17 is
            // exclusive.
            setSpan(highlightSpan, 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_title).text = text

        findViewById<RecyclerView>(R.id.test_report_recyclerView).apply {
            // With nested scrolling off, the list does not scroll on its own inside the enclosing
            // scrolling layout.
            setNestedScrollingEnabled(false);
            layoutManager = LinearLayoutManager(App.getContext(), RecyclerView.VERTICAL, false)
            adapter = simpleAdapter
        }

        // Uses the intent's state and not the fetched status, so this label is fixed for the life
        // of the screen.
        if (state != 0) findViewById<TextView>(R.id.tv_yuyue).text = "已预约";

        findViewById<TextView>(R.id.tv_yuyue).setOnClickListener {
            if (state == 0) {
                appointmentTeacher()
            }
        }

        findViewById<TextView>(R.id.btn_apply).setOnClickListener {
            // Only states 0, 3, 7 and 8 react to a tap; any other state does nothing.
            when (testState) {
                // Status 0 books a teacher; status 8 enters the live class for the stored tableId.
                0 -> {
                    appointmentTeacher()
                }
                // A replay needs a recording serial; while serial is still empty, a toast is shown
                // and nothing is launched.
                3, 7 -> {
                    if (serial.isEmpty()) {
                        ToastUtil.show(this@TestReportActivity, "还未生成录播")
                    } else {
                        ClassroomLauncher.playRecord(this@TestReportActivity, number, serial, path, recordTitle)
                    }
                }
                8 -> {
                    enterLiveClass()
                }
            }

        }
    }

    /**
     * 设置英语水平和看长方块里的文字
     */
    fun setStudyBendLine(levelText: String) {

        // Curve values are paired with the labels by index; E5 sits at index 4 with value 30.
        val m_bezierMeaArr = arrayOf(10, 12, 15, 21, 30, 44, 64, 90).toCollection(ArrayList())
        val m_bezierDate = arrayOf("E1", "E2", "E3", "E4", "E5", "E6", "E7", "E8").toCollection(ArrayList())

        var levelIndex: Int = 0
        // A level outside E1 to E8 leaves levelIndex at 0, so the curve marks E1.
        for (index in 0 until m_bezierDate.size) {
            if (levelText == m_bezierDate[index]) {
                levelIndex = index
            }
        }
        // The curve data is given before SetDate, which marks the point at levelIndex.
        findViewById<StudyBendLine>(R.id.studyBendLine).updateTime(m_bezierMeaArr, m_bezierDate)
        findViewById<StudyBendLine>(R.id.studyBendLine).SetDate(levelIndex)
    }

    /**
     * 修改页面状态数据
     */
    fun updateView(state: Int, stateMsg: String, startTime: String) {
        // Every listed status shows stateMsg and btn_apply; the label offers booking for 0, shows
        // booked for 1, 2 and 4, replay for 3 and 7, and entering the classroom for 8. Any other
        // status leaves the views unchanged.
        when (state) {
            0 -> {

                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "预约老师评估"
            }
            1 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "已预约"
            }
            2 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "已预约"
            }
            3 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "查看回放"
                // Status 3 also hides the booking view, matching what getLevelTestResult does for
                // the same status.
                findViewById<LinearLayout>(R.id.ll_to_appointment_view).visibility = View.GONE

            }
            4 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "已预约"
            }
            7 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "查看回放"
            }
            8 -> {
                findViewById<TextView>(R.id.status_text).text = stateMsg
                findViewById<TextView>(R.id.btn_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_apply).text = "进入教室"
            }
        }
    }
}
