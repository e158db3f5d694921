/*
 * Shows a study report handed over through the intent. start puts a StudyReport into an extra, and
 * onCreate reads it lazily to fill the labels, two round progress bars, a sentence with a coloured
 * ranking figure and a radar chart. When a session is logged in, the user's nickname and avatar
 * are fetched inside the loading wrapper. The share button captures the scroll view as an image,
 * shares it, and then calls shareStudy.
 */
package com.minonix.app.elnolix.ui.learn.report

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.api.response.dataOrNull
import app.bus.SessionStore
import app.image.loadUrlPlaceholder
import app.common.core.feature.media.picture.save.InterceptionBitmap
import app.api.course.CourseApiClient as TdvcApiClient
import app.minonix.api.model.StudyReport
import app.ui.base.BaseActivity
import app.share.ShareContent
import app.share.ShareImage
import app.user.api.UserApi
import com.minonix.app.R
import app.share.ShareManager
import kotlinx.android.synthetic.main.my_report_activity.*
import java.util.UUID

/**
 * 查看成绩报告
 */
class MyReportActivity : BaseActivity() {

    companion object {
        private const val EXTRA_MY_STUDY_REPORT_BEAN = "intent_myStudyReportBean"

        /**
         * The report may be null; the screen then shows empty texts and skips the progress,
         * ranking and radar setup.
         */
        fun start(context: Context, myStudyReportBean: StudyReport? = null) {
            val intent = Intent(context, MyReportActivity::class.java)
            intent.putExtra(EXTRA_MY_STUDY_REPORT_BEAN, myStudyReportBean)
            context.startActivity(intent)
        }
    }

    /**
     * The safe cast yields null both when the extra is missing and when it holds another type, so
     * every read below is null-safe.
     */
    private val myStudyReportBean: StudyReport? by lazy { intent.getSerializableExtra(EXTRA_MY_STUDY_REPORT_BEAN) as? StudyReport }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() = loadingProgress.runWithLoading(this) {
        if (SessionStore.isLogin) {
            val userInfo = UserApi.getUserInfo().dataOrNull()!!
            user_name.text = userInfo.nickname
            HeadImg.loadUrlPlaceholder(userInfo.imageUrl, R.drawable.ic_default_head)
        }
    }

    /**
     * The response is discarded; only the request itself matters here.
     */
    private fun setShare() = loadingProgress.runWithLoading(this) {
        TdvcApiClient.shareStudy().dataOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_report_activity)
        achievement_titleBarView.let {
            it.setShowBottomLine(false)
        }
        loadUserInfo()

        tv_title.text = myStudyReportBean?.title ?: ""
        tv_texte.text = myStudyReportBean?.text ?: ""
        tv_classname.text = myStudyReportBean?.className ?: ""
        my_learn_time.text = myStudyReportBean?.learnTime ?: ""
        average_time.text = myStudyReportBean?.averageTime ?: ""
        roundProgressBar1.max = 100
        roundProgressBar2.max = 100
        myStudyReportBean?.apply {
            // Fractions become whole percents by truncation, e.g. 0.5 gives 50.
            val proGress1 = (this.progress1.toFloat() * 100).toInt()
            roundProgressBar1.progress = proGress1
            val proGress2 = (this.progress2.toFloat() * 100).toInt()
            roundProgressBar2.progress = proGress2
            roundProgressBar1_text.text = "$proGress1%"
            roundProgressBar2_text.text = "$proGress2%"
            // A null or empty percentage shows 0.
            val percentageFloat = if (percentage?.isNotEmpty() == true) ((percentage).toFloat() * 100).toInt() else 0
            val span = SpannableString("打败了全站${percentageFloat}%的小伙伴，再接再厉哦！")
            // The span starts after the five-character prefix and ends 11 characters before the
            // end, so it covers the number plus its % sign. For example, 75 gives a 19-character
            // string with span 5 to 8, which is "75%".
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF5C62")), 5, span.length - 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            this@MyReportActivity.percentage.text = span
            //获取雷达图数据
            val radarValue3 = this.radarValue3.toFloat() * 10
            val radarValue2 = this.radarValue2.toFloat() * 10
            val radarValue4 = this.radarValue4.toFloat() * 10
            val radarValue1 = this.radarValue1.toFloat() * 10
            combatMap.setmData(radarValue1.toInt(), radarValue2.toInt(), radarValue3.toInt(), radarValue4.toInt())
        }
        img_share.setOnClickListener {
            // A random UUID in the file name gives each capture its own file name. setShare runs
            // right after the share call.
            ShareManager.share(this, ShareContent("", "示例学堂", "示例学堂APP", ShareImage(InterceptionBitmap.getScrollViewBitmap(nestedScrollView, UUID.randomUUID().toString() + "hx.jpg"))))
            setShare()
        }
    }
}
