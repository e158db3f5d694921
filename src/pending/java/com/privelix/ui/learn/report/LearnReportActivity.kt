/*
 * Shows a learning report for the table id passed in the launching Intent: it fetches the user's
 * profile and the report, then fills the layout's text and image views. onCreate sets the layout,
 * wires the share and video buttons and then calls loadData, which runs inside the
 * NetworkStateView's launch. The lazily read table id is shared by report loading and video
 * opening.
 */
package com.privelix.ui.learn.report

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvatec.sdk.common.coroutine.openVodAction
import com.renvatec.sdk.common.http.asData
import com.renvatec.sdk.common.http.asDataOrNull
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.renvatec.sdk.data.remote.user.api.getUserInfo
import com.renvatec.sdk.share.ShareHelper
import com.renvatec.sdk.share.ShareImage
import com.renvatec.sdk.share.model.WebShareContent
import com.renvatec.sdk.vod.VodPlayer
import com.privelix.R
import com.privelix.data.learn.LearnApi
import com.privelix.image.loadAvatar
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Job

class LearnReportActivity : BaseActivity() {
    /**
     * Falls back to 0 when the extra is absent, so opening the screen through start keeps the
     * report and video lookups tied to a real id.
     */
    private val tableId by lazy { intent.getIntExtra(INTENT_TABLE_ID_KEY, 0) }

    companion object{
        const val INTENT_TABLE_ID_KEY = "intent_tableId"

        /**
         * Stores tableId under the same key that the tableId property reads back.
         */
        fun start(context: Context, tableId: Int){
            val intent = Intent(context, LearnReportActivity::class.java)
            intent.putExtra(INTENT_TABLE_ID_KEY, tableId)
            context.startActivity(intent)
        }
    }


    /**
     * Runs through openVodAction on this screen's scope and fetches the video info for the table.
     * When asDataOrNull gives null, no player is opened.
     */
    private fun openVod(tableId: Int): Job = openVodAction(scope(), this) {
        val override = LearnApi.getVodInfo(tableId)
        val info = override.asDataOrNull()
        info?.let {
            VodPlayer.open(this@LearnReportActivity, it.videoId, it.channelId, it.token, it.cookie)
        }
    }


    /**
     * Fetches the user info first and then the report, one after the other. No view is touched
     * until both asData calls have returned.
     */
    private fun loadData()= findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val userInfo = getUserInfo().asData()
        val detail = LearnApi.getLearnReport(tableId).asData()
        findViewById<TextView>(R.id.tv_name).text = userInfo.nickname
        findViewById<CircleImageView>(R.id.iv_head).loadAvatar(
            this@LearnReportActivity,
            userInfo.avatar,
            R.drawable.default_user_head
        )
        findViewById<TextView>(R.id.tv_course).text = detail.course.name
        // Puts a fixed label in front of the report's test level.
        findViewById<TextView>(R.id.tv_desc).text = "英语测试等级：${detail.report.testLevel}"
        findViewById<TextView>(R.id.tv_score).text = detail.report.score.toString()
        findViewById<TextView>(R.id.tv_studyTime).text = detail.report.studyTime

        findViewById<TextView>(R.id.tv_grade).text = detail.report.grade
        findViewById<TextView>(R.id.tv_knowledge).text = detail.report.knowledge
        findViewById<TextView>(R.id.tv_keyWord).text = detail.report.keyWord
        findViewById<TextView>(R.id.tv_content).text = detail.report.content
        // Sets the same drawable as the video thumbnail whatever the report holds.
        findViewById<RoundedImageView>(R.id.iv_video).setImageResource(R.drawable.learn_appointment_activity_course_list_item_banner)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_report_activity)
        findViewById<ImageView>(R.id.btn_share).visibility= View.GONE
        findViewById<ImageView>(R.id.btn_share).setOnClickListener {
            ShareHelper.share(
                this@LearnReportActivity, WebShareContent(
                    "http://www.share-page.example/wap/cjTG.html",
                "示例课堂",
                "为您提供更有效、更全面、更专业的日语课程辅导!",ShareImage(
                    BitmapFactory.decodeResource(resources, R.drawable.ic_logo)
                )
            )
            )

        }
        // Each tap starts a new openVod job for the current tableId.
        findViewById<ConstraintLayout>(R.id.btn_video).setOnClickListener {
            openVod(tableId)
        }
        // Runs last, after setContentView, so every findViewById inside loadData can find its
        // view.
        loadData()

    }
}
