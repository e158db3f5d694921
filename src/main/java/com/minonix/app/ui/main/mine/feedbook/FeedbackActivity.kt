/*
 * Feedback screen where the user picks one of two feedback types, enters content and a contact
 * number, and attaches images. The image list lives in the grid view: tapping the upload row opens
 * JySelectImageActivity, and onActivityResult writes the returned paths back into the grid.
 * Submitting reads every field plus that grid data, checks the two text fields, uploads everything
 * through ProfileService under a loading dialog, then toasts and closes.
 */
package com.minonix.app.ui.main.mine.feedbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R
import com.privelix.view.TitleBarView
import app.common.api.dataOrNull
import com.minonix.app.core.common.AppInfo
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.profile.ProfileService
import core.framework.app.util.device.system.helper.SystemUtil
import java.io.File

class FeedbackActivity : BaseActivity() {
    /**
     * Tags the image picker launch so onActivityResult handles only the picker's result.
     */
    private val selectImageRequestCode: Int = 1000
    /**
     * Holds 0 after type1 is tapped and 1 after type2 is tapped; submit sends it unchanged as the
     * feedback type.
     */
    var selectedType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.feedback_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle("意见反馈")

        // The two handlers mirror each other, swapping backgrounds and text colours so only the
        // tapped chip looks selected.
        findViewById<TextView>(R.id.type1).setOnClickListener {
            findViewById<TextView>(R.id.type1).setBackgroundResource(R.drawable.feed_type_bg1)
            findViewById<TextView>(R.id.type2).setBackgroundResource(R.drawable.feed_type_bg0)
            findViewById<TextView>(R.id.type1).setTextColor(0xffffffff.toInt())
            findViewById<TextView>(R.id.type2).setTextColor(0xff333333.toInt())
            selectedType = 0
        }
        findViewById<TextView>(R.id.type2).setOnClickListener {
            findViewById<TextView>(R.id.type1).setBackgroundResource(R.drawable.feed_type_bg0)
            findViewById<TextView>(R.id.type2).setBackgroundResource(R.drawable.feed_type_bg1)
            findViewById<TextView>(R.id.type1).setTextColor(0xff333333.toInt())
            findViewById<TextView>(R.id.type2).setTextColor(0xffffffff.toInt())
            selectedType = 1
        }
        // Runs the type1 handler so the starting value 0 is also shown as selected.
        findViewById<TextView>(R.id.type1).callOnClick()

        findViewById<LinearLayout>(R.id.ll_upload).setOnClickListener {
            // Hands the picker 9, the request code and the grid's current path list.
            JySelectImageActivity.LAUNCHER.launch(
                this,
                9,
                selectImageRequestCode,
                findViewById<JyImageGridView>(R.id.imageGridView).data
            )
        }

        findViewById<TextView>(R.id.submit).setOnClickListener {
            submit()
        }
    }

    /**
     * Validation runs inside the loading block, so an early return still ends the block with just
     * a toast.
     */
    private fun submit() = loadingDialog.launchWithLoading(this) {
        val _type = selectedType
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // Each grid entry is treated as a file path and wrapped in a File.
        val url = findViewById<JyImageGridView>(R.id.imageGridView).data.map { File(it) }

        // Content is checked before the phone field, so with both empty only the content prompt
        // appears.
        if (content.isEmpty()) return@launchWithLoading showShortToast("请输入内容")
        if (phone.isEmpty()) return@launchWithLoading showShortToast("请输入联系方式")

        val deviceType = SystemUtil.getSystemModel()
        ProfileService.uploadFeedback(
            content,
            phone,
            _type,
            deviceType,
            AppInfo.getVersionName(this@FeedbackActivity),
            url
        ).dataOrNull()

        showShortToast("感谢您的反馈")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == selectImageRequestCode && resultCode == Activity.RESULT_OK) {
            // Without the extra, an empty list replaces the grid data and clears the shown images.
            val selectedUrls = data?.getStringArrayListExtra(
                "result_selectList",
            ) ?: arrayListOf()

            findViewById<JyImageGridView>(R.id.imageGridView).data = selectedUrls
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

}
