/*
 * Collects a feedback report (a chosen type, text, contact phone and picked images) and sends it
 * with the device model and app version through CreditApiService. Two option views set the type
 * field to 0 or 1 and restyle each other. Picked images return from SelectImageActivity through
 * onActivityResult and are kept in imageGridView, which submit reads back as file paths. submit
 * runs inside loadingProgress.launch, checks the content before the phone, and closes the activity
 * after the call.
 */
package com.minonix.app.elnolix.ui.mine.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.response.dataOrNull
import app.bus.SessionStore
import app.credit.api.CreditApiService
import app.device.SystemUtil
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.version.VersionUtils
import com.minonix.app.R
import kotlinx.android.synthetic.main.feedback_activity.*
import java.io.File

class FeedbackActivity : BaseActivity() {

    /** 反馈类型 */
    var type = 0

    private val imageRequestCode = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity)

        titleBarView.setTitle("意见反馈")

        type1.setOnClickListener {
            type1.setBackgroundResource(R.drawable.feed_type_bg1)
            type2.setBackgroundResource(R.drawable.feed_type_bg2)
            type1.setTextColor(0xffff5c62.toInt())
            type2.setTextColor(0xff999999.toInt())
            type = 0
        }
        type2.setOnClickListener {
            type1.setBackgroundResource(R.drawable.feed_type_bg2)
            type2.setBackgroundResource(R.drawable.feed_type_bg1)
            type1.setTextColor(0xff999999.toInt())
            type2.setTextColor(0xffff5c62.toInt())
            type = 1
        }
        // Fires the first option's listener once, so the styling matches the default type of 0.
        type1.callOnClick()

        et_phone.setText(SessionStore.phone)

        ll_upload.setOnClickListener {
            // Passes the grid's current paths to the picker, along with the request code that
            // onActivityResult checks.
            SelectImageActivity.startForResult(
                this, 9, imageRequestCode, imageGridView.getData()
            )
        }

        submit.setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            // A missing extra becomes an empty list, so an OK result with no data clears the grid.
            val result = data?.getStringArrayListExtra("result_selectList") ?: ArrayList()
            imageGridView.setData(result)
        }
    }

    private fun submit() = loadingProgress.launch(this) {
        // Copies the field into a local, so the request uses the type selected when submit began.
        val type = type
        val content = et_content.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val images = imageGridView.getData().map { path -> File(path) }

        when {
            // Content is checked first, so with both fields empty only the content prompt shows.
            content.isEmpty() -> showShortToast("请输入内容")
            phone.isEmpty() -> showShortToast("请输入联系方式")
            else -> {
                val deviceModel = SystemUtil.getSystemModel()
                val appVer = VersionUtils.getAppVersion(this@FeedbackActivity)
                CreditApiService.submitFeedback(
                    content = content,
                    contactInfo = phone,
                    type = type,
                    deviceModel = deviceModel,
                    appVer = appVer,
                    files = images
                ).dataOrNull()
                showShortToast("感谢您的反馈")
                finish()
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
