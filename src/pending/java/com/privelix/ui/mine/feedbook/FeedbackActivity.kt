/*
 * An Android screen that gathers a feedback category, text, a contact phone and picked images,
 * then posts them with the device model and app version. onCreate ties the two category buttons to
 * the shared `type` field, and the picker's result reaches imageGridView through onActivityResult.
 * submit reads that grid back as files, validates inside a coroutine on the activity scope, and
 * finishes the screen once the upload has been awaited.
 */
package com.privelix.ui.mine.feedbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.privelix.R
import com.privelix.common.ext.toast
import com.privelix.common.utils.getVersionName
import com.privelix.coroutine.launchTask
import com.privelix.net.api.FeedbackApi
import com.privelix.net.await
import com.privelix.ui.BaseActivity
import com.privelix.ui.util.SystemUtil
import kotlinx.android.synthetic.main.feedback_activity.*
import java.io.File

class FeedbackActivity : BaseActivity() {
    /**
     * Links the picker launched from ll_upload to its result in onActivityResult.
     */
    private val requestCode_selectImage = 1000

    // Feedback category: 0 for type1, 1 for type2
    var type = 0

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick leaves the grid as it was, while an OK result without the extra
            // clears it with an empty list.
            requestCode_selectImage -> if (resultCode == Activity.RESULT_OK) {
                val photoList =
                    data?.getStringArrayListExtra("result_selectList")
                        ?: arrayListOf()
                imageGridView.setData(photoList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity)
        titleBarView.setTitle("意见反馈")

        Log.d(
            "dev",
            "手机型号：${SystemUtil.getSystemModel()}" +
                    "版本号：${getVersionName(this)}"
        )


        type1.setOnClickListener {
            type1.setBackgroundResource(R.drawable.feed_type_bg1)
            type2.setBackgroundResource(R.drawable.feed_type_bg0)
            // The selected button gets white text and the other dark grey; toInt() is needed
            // because these hex literals are Longs.
            type1.setTextColor(0xFFFfFfFf.toInt())
            type2.setTextColor(0xFF333333.toInt())
            type = 0
        }
        type2.setOnClickListener {
            type1.setBackgroundResource(R.drawable.feed_type_bg0)
            type2.setBackgroundResource(R.drawable.feed_type_bg1)
            type1.setTextColor(0xFF333333.toInt())
            type2.setTextColor(0xFFFfFfFf.toInt())
            type = 1
        }
        // The simulated tap makes the styling and type = 0 start out consistent.
        type1.callOnClick()

        ll_upload.setOnClickListener {
            JySelectImageActivity.start(
                this,
                9,
                requestCode_selectImage,
                imageGridView.getData()
            )
        }
        submit.setOnClickListener {
            submit()
        }
    }

    private fun submit() = activityScope().launchTask(this) {
        val content = et_content.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val images = imageGridView.getData().map { File(it) }

        // Both checks follow trim, so whitespace-only input counts as empty, and returning ends
        // the coroutine before any network call.
        if (content.isEmpty()) {
            toast("请输入内容")
            return@launchTask
        }
        if (phone.isEmpty()) {
            toast("请输入联系方式")
            return@launchTask
        }

        // The thank-you toast and finish run only after await returns.
        FeedbackApi.submitFeedback(
            content,
            phone,
            type,
            SystemUtil.getSystemModel(),
            getVersionName(this),
            images
        )
            .await()

        toast("感谢您的反馈")
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
