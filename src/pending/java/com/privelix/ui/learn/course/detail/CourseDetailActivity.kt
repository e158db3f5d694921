/*
 * Shows one course's details. It is opened through start with a table id and a course id. onCreate
 * wires the buttons and then calls loadData, which fetches the course detail for the table id,
 * keeps it in courseDetail and fills the title, time, teacher and report icon. The spoken,
 * textbook, exercise and report handlers all read courseDetail, so before that request finishes
 * their taps lead nowhere. Requests run inside the loading-view and network-state-view launch
 * helpers.
 */
package com.privelix.ui.learn.course.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.net.await
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.R
import com.privelix.api.learn.LearnService
import com.privelix.api.learn.bean.LearnReportBean
import com.privelix.common.util.showToast
import com.privelix.ext.launchWithLoading
import com.privelix.ui.BaseActivity
import com.privelix.ui.learn.question.QuestionActivity
import com.privelix.ui.learn.report.LearnReportActivity
import com.privelix.ui.learn.spoken.SpokenActivity
import com.privelix.ui.learn.textbook.TextbookActivity
import de.hdodenhof.circleimageview.CircleImageView

class CourseDetailActivity : BaseActivity() {

    private var courseDetail: LearnReportBean? = null

    companion object {
        const val EXTRA_TABLE_ID = "intent_tableId"
        const val EXTRA_COURSE_ID = "intent_courseId"

        /**
         * The lazy tableId and courseId below read these same keys back, and a missing extra comes
         * back as 0.
         */
        fun start(context: Context, tableId: Int, courseId: Int) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(EXTRA_TABLE_ID, tableId)
            intent.putExtra(EXTRA_COURSE_ID, courseId)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent once, on first use. A value of 0 makes the live button ignore taps.
     */
    private val tableId: Int by lazy {
        intent.getIntExtra(EXTRA_TABLE_ID, 0)
    }

    private val courseId: Int by lazy {
        intent.getIntExtra(EXTRA_COURSE_ID, 0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_course_detail_activity)

        // Replaced by the report listener set further below
        findViewById<ImageView>(R.id.btn_learnReport).setOnClickListener {
            val i = Intent(this, LearnReportActivity::class.java)
            startActivity(i)
        }

        findViewById<LinearLayout>(R.id.btn_live).setOnClickListener {
            if (tableId == 0) return@setOnClickListener
            openLive(tableId)
        }

        findViewById<LinearLayout>(R.id.btn_spoken).setOnClickListener {
            // Both unitId and title must be non-null, so if either is missing the tap does
            // nothing.
            courseDetail?.course?.unitId?.let { unitId ->
                courseDetail?.course?.title?.let { title ->
                    SpokenActivity.start(this, unitId, title)
                }
            }
        }

        findViewById<LinearLayout>(R.id.btn_textbook).setOnClickListener {
            // Opens the textbook only when the loaded course carries one.
            courseDetail?.course?.textbook?.let { textbook ->
                TextbookActivity.launch(this, textbook)
            }
        }

        findViewById<LinearLayout>(R.id.btn_exercise).setOnClickListener {
            startExercise()
        }

        // Taps are ignored until loadData has stored courseDetail. After that, hasReport chooses
        // between opening the report for this table and showing a toast.
        findViewById<ImageView>(R.id.btn_learnReport).setOnClickListener {
            val detail = courseDetail ?: return@setOnClickListener
            if (detail.hasReport) {
                LearnReportActivity.start(this, tableId)
            } else {
                showToast(this, "")
            }
        }


        // Runs after every listener is in place, so the buttons exist before data arrives and
        // start acting once courseDetail is set.
        loadData()
    }


    // Launches an empty task; the live entry has no further action
    private fun openLive(tableId: Int) = loadingView.launchWithLoading(this) {
    }

    private fun startExercise() = loadingView.launchWithLoading(this) {
        // Without a loaded unitId the coroutine ends before any request is made.
        val unitId = courseDetail?.course?.unitId ?: return@launchWithLoading
        // Type 2 is used for the request and passed again to QuestionActivity, together with the
        // unit id and this screen's courseId.
        val exercise = LearnService.getQuestionList(2, unitId).await()
        QuestionActivity.start(this@CourseDetailActivity, "", exercise.questionList, exercise.exerciseId, 2, unitId, courseId)
    }

    /**
     * courseDetail is stored before any view is filled, so button taps act on the same data the
     * screen shows.
     */
    private fun loadData() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val detail: LearnReportBean = LearnService.getCourseDetail(tableId).await()
        courseDetail = detail
        findViewById<TextView>(R.id.tv_title).text = detail.course.title

        // State 3 hides the time row, and the teacher block below uses the same test.
        findViewById<LinearLayout>(R.id.v_time).visibility = if (detail.course.state == 3) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_time).text = detail.course.time

        findViewById<TextView>(R.id.tv_state).text = when (detail.course.state) {
            1 -> ""
            2 -> ""
            3 -> ""
            4 -> ""
            else -> ""
        }

        findViewById<LinearLayout>(R.id.v_teacher).visibility = if (detail.course.state == 3) View.GONE else View.VISIBLE
        findViewById<CircleImageView>(R.id.iv_head).loadImage(this@CourseDetailActivity, detail.course.teacherAvatar, R.drawable.default_user_head)
        findViewById<TextView>(R.id.tv_teacherName).text = detail.course.teacherName

        // The icon follows hasReport, the same flag the report button checks when tapped.
        findViewById<ImageView>(R.id.btn_learnReport).setImageResource(
            if (detail.hasReport) R.drawable.learn_course_detail_activity_learning_report_1
            else R.drawable.learn_course_detail_activity_learning_report_0)

        findViewById<TextView>(R.id.tv_live).text = if (detail.course.state == 5) "" else ""
    }
}
