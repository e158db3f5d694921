/*
 * Shows a teacher's grading of a piece of work (score, right, wrong and total counts, comment text
 * and images), fetched either by one evaluation ID or by a unit and review pair. The user can
 * share a snapshot of it or ask to retry. Callers open it through the two companion launchers,
 * which pass the IDs as intent extras and run the callback only when the screen finishes with
 * RESULT_OK. onCreate wires the buttons, then calls loadData, which picks the request by whether
 * both unit and review IDs are non-zero. Within this class, only the retry button sets a result.
 */
package com.minonix.app.ui.main.learn.progress.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.fragment.app.FragmentActivity
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import app.common.AppConfig
import app.common.api.data
import app.image.ImageLoad
import app.image.save
import app.ui.base.BaseActivity
import app.course.api.CourseApiService
import app.activityresult.startActivityWithCallback
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import java.io.File

class TeacherCommentActivity : BaseActivity() {
    companion object {
        // Intent 参数
        private const val EXTRA_EVALUATE_ID = "intent_evaluateId"
        private const val EXTRA_UNIT_ID = "intent_unitId"
        private const val EXTRA_REVIEW_ID = "intent_reviewId"

        // Result 参数
        private const val RESULT_RETRY = "result_retry"

        // 打开指定复习的老师点评
        fun startByReview(context: FragmentActivity, unitId: Int, reviewId: Int, callback: (retry: Boolean) -> Unit) {
            val intent = Intent(context, TeacherCommentActivity::class.java)
                .apply {
                    putExtra(EXTRA_UNIT_ID, unitId)
                    putExtra(EXTRA_REVIEW_ID, reviewId)
                }
            // Any non-OK result, such as leaving with the back button, skips the callback, so
            // callers only hear about a retry; a missing extra reads as false.
            context.startActivityWithCallback(intent) {
                if (it.resultCode != Activity.RESULT_OK) {
                    return@startActivityWithCallback
                }

                callback(it.data?.getBooleanExtra(RESULT_RETRY, false) ?: false)
            }
        }

        // 按点评 ID 打开老师点评
        fun startByEvaluate(context: FragmentActivity, evaluateId: Int, callback: (retry: Boolean) -> Unit) {
            val intent = Intent(context, TeacherCommentActivity::class.java)
                .apply {
                    putExtra(EXTRA_EVALUATE_ID, evaluateId)
                }
            // This launcher sets no unit or review extras, so both read as 0. That hides the retry
            // button and makes loadData use evaluateId.
            context.startActivityWithCallback(intent) {
                if (it.resultCode != Activity.RESULT_OK) {
                    return@startActivityWithCallback
                }

                callback(it.data?.getBooleanExtra(RESULT_RETRY, false) ?: false)
            }
        }
    }

    // 参数
    private val evaluateId by lazy { intent.getIntExtra(EXTRA_EVALUATE_ID, 0) }
    /**
     * A missing extra defaults to 0, which both the retry visibility check and loadData treat as
     * not opened by review.
     */
    private val unitId by lazy { intent.getIntExtra(EXTRA_UNIT_ID, 0) }
    private val reviewId by lazy { intent.getIntExtra(EXTRA_REVIEW_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_progress_teacher_comment_activity)
        applyStatusBarPadding(findViewById<FrameLayout>(R.id.v_titleBar1))
        applyStatusBarPadding(findViewById<FrameLayout>(R.id.v_titleBar2))
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // The QR area starts hidden so it appears only inside the shared snapshot, not on screen.
        findViewById<LinearLayout>(R.id.v_qrCode)!!.visibility = View.GONE
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            findViewById<LinearLayout>(R.id.v_qrCode)!!.visibility = View.VISIBLE
            // post defers the capture until after the layout pass that makes the QR area visible.
            // Capturing straight away could leave it out of the bitmap.
            findViewById<LinearLayout>(R.id.v_qrCode)!!.post {
                // 生成分享图片
                val shareImageFile = File(getExternalCacheDir(), "/ShareTeacherComment/1.jpg")
                // Each share overwrites the same file name in the external cache; mkdirs creates
                // the folder on first use.
                shareImageFile.parentFile?.mkdirs()
                // Only the v_share container is captured, so the title bars are not part of the
                // image.
                findViewById<FrameLayout>(R.id.v_share).drawToBitmap().save(shareImageFile)

                // 分享
                val title = "老师批阅"
                // The share description is the comment text, which can be empty when the comment
                // view is hidden.
                val desc = findViewById<TextView>(R.id.tv_comment).text.toString()
                val shareInfo = ShareContent("", title, desc, ShareImage(shareImageFile))
                ShareManager.share(this, shareInfo)

                // 隐藏二维码区域
                findViewById<LinearLayout>(R.id.v_qrCode)!!.visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.btn_retry).setOnClickListener {
            val intent = Intent()
                .apply {
                    putExtra(RESULT_RETRY, true)
                }
            // RESULT_OK with RESULT_RETRY set to true is what the launcher callbacks forward as
            // retry.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Retry shows only when both IDs are non-zero. For example, unitId 3 with reviewId 0 hides
        // it.
        findViewById<TextView>(R.id.btn_retry).visibility = if (unitId == 0 || reviewId == 0) {
            // 没有单元和复习 ID 时不显示重新作答按钮
            View.GONE
        } else {
            View.VISIBLE
        }

        // 加载数据
        loadData()
    }

    private fun loadData() =
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            // This repeats the check used for the retry button, so a screen with partial IDs (e.g.
            // unitId 3, reviewId 0) loads by evaluateId and offers no retry.
            if (unitId == 0 || reviewId == 0) {
                // 按点评 ID 加载
                val data = CourseApiService.getTeacherEvaluate(evaluateId).data()
                // Both branches fill the same views; they differ only in the request made and in
                // how the image list arrives.
                findViewById<TextView>(R.id.tv_score).text = data.result.score.toString()
                findViewById<TextView>(R.id.tv_true).text = data.result.rightCount.toString()
                findViewById<TextView>(R.id.tv_false).text = data.result.wrongCount.toString()
                findViewById<TextView>(R.id.tv_sum).text = data.result.totalCount.toString()
                findViewById<TextView>(R.id.tv_comment).text = data.comment.content
                findViewById<TextView>(R.id.tv_comment).visibility = if (data.comment.content.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                findViewById<TeacherCommentImageListView>(R.id.teacherCommentImageListView).setData(
                    data.comment.images.mapNotNull {
                        ImageLoad.loadSourceOrNull(this@TeacherCommentActivity, it)?.path
                    }
                )
            } else {
                // 按单元和复习 ID 加载
                val data = CourseApiService.getTeacherReview(unitId, reviewId).data()

                findViewById<TextView>(R.id.tv_score).text = data.result.score.toString()
                findViewById<TextView>(R.id.tv_true).text = data.result.rightCount.toString()
                findViewById<TextView>(R.id.tv_false).text = data.result.wrongCount.toString()
                findViewById<TextView>(R.id.tv_sum).text = data.result.totalCount.toString()
                findViewById<TextView>(R.id.tv_comment).text = data.comment.content
                findViewById<TextView>(R.id.tv_comment).visibility = if (data.comment.content.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                findViewById<TeacherCommentImageListView>(R.id.teacherCommentImageListView).setData(
                    data.comment.images.split(",").mapNotNull {
                        ImageLoad.loadSourceOrNull(this@TeacherCommentActivity, AppConfig.resolveUrl(it))?.path
                    }
                )
            }
        }
}
