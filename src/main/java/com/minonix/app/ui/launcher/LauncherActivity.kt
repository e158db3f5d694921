/*
 * Shows a splash screen that asks for protocol agreement first, then fetches a start banner and
 * shows its image with a skip countdown. Every way out goes through the one EventBus: the skip
 * button, a tap on the ad, a loader callback, or MainActivity already running each post a
 * StartBanner. The single observer then does all the navigation.
 */
package com.minonix.app.ui.launcher

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import com.minonix.app.ui.main.MainActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import kotlinx.android.synthetic.main.launcher_activity.*
import kotlinx.coroutines.delay
import lib.shared.app.AppPrefs
import app.common.api.LoadingLauncher
import app.common.api.dataOrNull
import lib.shared.app.common.check.ClassChecker
import app.ui.util.display.DimenUtil
import app.livedata2.EventBus
import app.image.ImageLoad
import app.image.loadUrl
import app.ui.base.BaseActivity
import lib.shared.app.ui.protocol.ProtocolDialog
import app.video.api.VideoApiClient
import app.video.api.model.StartBanner
import app.main.AppContext

class LauncherActivity : BaseActivity() {

    /**
     * The one exit channel; the observer routes by the posted object's link and productId.
     */
    private val loading = EventBus<StartBanner>()

    /**
     * Built only when agreement is missing; confirm saves the agreement and initialises the SDK
     * before loadData runs.
     */
    private val protocolDialog by lazy {
        ProtocolDialog(this,
            confirm = {
                AppPrefs.setProtocolAgreed(true)
                AppContext.initAppSDK(this)
                loadData()
            },
            cancel = {
                finish()
            }
        )
    }

    init {
        // MainActivity starts first so a web page or product screen stacks above it. finish()
        // drops the launcher, so Back returns to MainActivity. A non-empty link wins over
        // productId.
        loading.observe(this) {
            startActivity(Intent(this, MainActivity::class.java))
            if (it.link.isNotEmpty()) {
                WebViewActivity.start(this, it.link)
            } else if (it.productId > 0) {
                ProductDetailActivity.ProductDetailLauncher.start(this, it.productId)
            }
            finish()
        }
    }

    /**
     * Stays default until a banner loads, so an early ad tap routes like a skip.
     */
    private var data = StartBanner()

    private fun loadData() = LoadingLauncher.launch(
        this,
        {
            val loading = VideoApiClient.getStartBanner()
            loading.dataOrNull()?.let {
                val imagePath = ImageLoad.loadSource(this, it.imageUrl).path
                data = it
                v_group.visibility = View.VISIBLE
                iv_ad.loadUrl(imagePath)

                // Count down the skip button once per second
                for (i in 0 until it.count) {
                    // For count 3 this shows "跳过 3", then 2, then 1, one second apart.
                    tv_skipAd.text = "跳过 ${it.count - i}"
                    delay(1000)
                }
            }
        },
        null,
        {
            loading.postEvent(StartBanner())
        },
        null,
        null
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_activity)
        window.decorView.let {
            it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        window.navigationBarColor = 0x01000000
        // Kept hidden so no skip button or ad shows before a banner arrives.
        v_group.visibility = View.INVISIBLE
        btn_skipAd.setOnClickListener {
            loading.postEvent(StartBanner())
        }
        // Top padding equal to the status bar height keeps the button clear of it in the extended
        // layout.
        btn_skipAd.setPadding(
            btn_skipAd.paddingLeft,
            DimenUtil.getStatusBarHeight(this),
            btn_skipAd.paddingRight,
            btn_skipAd.paddingBottom
        )
        iv_ad.setOnClickListener {
            // A clickType of 1 makes the ad ignore taps.
            if (data.clickType == 1) return@setOnClickListener
            loading.postEvent(data)
        }
        if (!AppPrefs.isProtocolAgreed()) {
            protocolDialog.show()
        } else {
            with(ClassChecker) {
                // When MainActivity is already running, skip the banner and route straight there.
                if (isRunning(listOf(nameOf(MainActivity::class.java)))) {
                    loading.postEvent(StartBanner())
                } else {
                    loadData()
                }
            }
        }
    }
}
