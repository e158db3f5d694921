/*
 * Runs the launch screen: it checks privacy consent, optionally shows a downloaded ad with a
 * countdown, then forwards the user to MainActivity. Without consent, ProtocolDialog is shown, and
 * agreeing records consent and calls loadData, while declining closes the screen. Every exit goes
 * through the loading event, whose observer starts MainActivity, may open the banner's url or
 * navigation id, and finishes this activity. The data field is written by loadAD and read by the
 * ad image's click listener, so a click forwards whichever banner is currently shown.
 */
package com.privelix.ui.launcher

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.renvatec.sdk.common.LiveEvent
import com.renvatec.sdk.common.coroutine.CoroutineUtil
import com.renvatec.sdk.common.coroutine.await
import com.renvatec.sdk.common.display.statusBarHeight
import com.renvatec.sdk.common.image.ImageDownloader
import com.renvatec.sdk.common.image.load
import com.renvatec.sdk.common.page.PageManager
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.ui.WebViewActivity
import com.renvatec.sdk.navigation.Navigator
import com.privelix.PrivacyConfig
import com.privelix.R
import com.privelix.api.main.AdRepository
import com.privelix.api.main.bean.StartBanner
import com.privelix.ui.main.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class LauncherActivity : BaseActivity() {

    /**
     * Lazy, so the dialog is only built when consent has not been given yet.
     */
    private val protocolDialog: ProtocolDialog by lazy {
        ProtocolDialog(
            this,
            {
                PrivacyConfig.setAgreed(true)
                loadData()
            },
            {
                this@LauncherActivity.finish()
            }
        )
    }
    /**
     * With a non-empty url the web page wins even if id is positive, so url empty and id 5
     * navigates to 5.
     */
    private val loading = LiveEvent<StartBanner>().apply {
        observe(this@LauncherActivity) {
            startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
            if (it.url.isNotEmpty()) {
                WebViewActivity.start(this@LauncherActivity, it.url)
            } else if (it.id > 0) {
                Navigator.navigate(this@LauncherActivity, it.id)
            }
            finish()
        }
    }
    /**
     * Starts as a fresh StartBanner until loadAD replaces it with the loaded ad.
     */
    private var data = StartBanner()

    private fun loadData(): Job =
        CoroutineUtil.launch(this, { loadAD() }, null, {
            loading.postValue(StartBanner())
        }, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_activity)
        // The ad views stay hidden until loadAD has an image to show.
        findViewById<Group>(R.id.v_group).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.btn_skipAd).setOnClickListener {
            loading.postValue(StartBanner())
        }

        // Keep the skip button below the status bar
        findViewById<FrameLayout>(R.id.btn_skipAd).also {
            it.setPadding(
                it.paddingLeft,
                statusBarHeight(this),
                it.paddingRight,
                it.paddingBottom
            )
        }

        findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            // Clicks on banners of type 1 are ignored, so the countdown keeps running.
            if (data.type == 1) return@setOnClickListener
            loading.postValue(data)
        }

        if (!PrivacyConfig.isAgreed()) {
            protocolDialog.show()
        } else {
            // If MainActivity is already open, the ad is skipped and the user is forwarded at
            // once.
            if (PageManager.isOpened(PageManager.find(MainActivity::class.java))) {
                loading.postValue(StartBanner())
                return
            }

            loadData()
        }
    }

    private suspend fun loadAD() {
        val data = AdRepository.source().await()
            ?: return
        val file = ImageDownloader.download(this, data.imageUrl)
        val imagePath = file.path
        this.data = data

        findViewById<Group>(R.id.v_group).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_ad).load(this, imagePath)
        // With countdown 3 the label shows 3, 2 and then 1, one second apart, before loadAD
        // returns.
        for (i in 0 until data.countdown) {
            findViewById<TextView>(R.id.tv_skipAd).text = "跳过 ${data.countdown - i}"
            delay(1000)
        }
    }
}
