/*
 * Hosts the main screen: a four-page ViewPager kept in step with a bottom tab bar, with the
 * Appointment page at index 1 and login gating on tabs 1 and 2. On creation it builds the pager
 * and adapter, wires the tabs, then runs a one-time startup sequence of push-token upload, gift
 * dialog and version check. The shared fragmentList is filled by the adapter, so onNewIntent can
 * reach the live AppointmentFragment to pick a class-type tab. Callers open it through the
 * companion start helpers, which put the page index and optional class type into the intent.
 */
package com.minonix.app.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.minonix.app.R
import app.common.UserSession.SessionManager
import com.minonix.app.ui.account.login.LoginActivity
import com.privelix.ui.home.test.EnglishTestActivity
import com.umeng.message.PushAgent
import app.ui.base.BaseActivity
import app.events.AppEvents
import app.image.ImageLoad
import com.minonix.app.core.common.AppInfo
import app.api.response.dataOrNull
import app.user.api.UserApi
import app.network.content.ContentServiceImpl
import app.ui.gift.GiftDialog
import app.ui.gift.GiftPicDialog
import app.ui.dialog.entrance.TestEntranceDialog
import app.study.state.ClassTypeListFragment
import app.study.state.AppointmentFragment
import ui.home.HomeFragment
import app.ui.main.learn.LearnFragment
import app.dialog2.MineFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Every login result posted while the activity is alive loads the new avatar behind a loading
    // dialog and then shows the gift picture dialog for that avatar.
    init {
        AppEvents.loginResult.observe(this) {
            loadingDialog().launchWithLoading(this) {
                ImageLoad.loadSource(context = this@MainActivity, url = it.avatarUrl)
                GiftPicDialog(this@MainActivity, it.avatarUrl).show()
            }
        }
    }

    // Positions 0 to 3 map to the tabs; instantiateItem overwrites entries, so these fresh
    // instances may be replaced by restored ones.
    private val fragmentList = arrayListOf<Fragment>(
        HomeFragment(),
        AppointmentFragment(),
        LearnFragment(),
        MineFragment()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A limit equal to the page count keeps all four pages built, so switching tabs never
        // destroys a fragment's view.
        viewPage.offscreenPageLimit = fragmentList.size

        viewPage.addOnPageChangeListener(object :
            androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swiping is turned off only while the Appointment page at index 1 is showing.
                setSwipeEnabled(position != 1)
            }
        })
        viewPage.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

            override fun getCount(): Int {
                return fragmentList.size
            }

            // Writing back the fragment the manager returns keeps fragmentList pointing at the
            // instance actually on screen, including one restored after recreation, which the cast
            // in onNewIntent relies on.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                fragmentList[position] = fragment
                return fragment
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }
        }
        bottomTabView.apply {
            bind(viewPage)
            // Tabs 1 and 2 need a logged-in user; returning true consumes the click
            setClickItem {
                if (it == 1 || it == 2) {
                    if (!SessionManager.isLoggedIn()) {
                        LoginActivity.start(this@MainActivity)
                        return@setClickItem true
                    }
                }
                return@setClickItem false
            }
        }
        loadData()
    }

    private fun setSwipeEnabled(enabled: Boolean) {
        // Returning true consumes touches, so a disabled pager ignores swipes; each call replaces
        // the previous listener.
        viewPage.setOnTouchListener { _, _ -> !enabled }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // -1 means no page was requested, so the current page stays.
        val index = intent?.getIntExtra(intentIndexKey, -1) ?: -1
        if (index != -1) {
            viewPage?.setCurrentItem(index, true)
        }
        val appointmentClassType =
            intent?.getSerializableExtra(intentClassTypeKey) as? ClassTypeListFragment.Type2
        if (appointmentClassType != null) {
            ((fragmentList[1] as AppointmentFragment).selectTab(appointmentClassType))
        }
    }

    // Each step runs in turn in one coroutine; a step whose result is null is skipped and the next
    // still runs.
    private fun loadData() = networkStateView.launch(this) {
        val umengToken = PushAgent.getInstance(this@MainActivity).registrationId
        UserApi.uploadUmengToken(umengToken).dataOrNull()
        val giftBean = ContentServiceImpl.fetchGift().dataOrNull()
        if (giftBean != null) {
            GiftDialog(this@MainActivity, giftBean) { type ->
                if (type == 4) {
                    if (SessionManager.isLoggedIn()) {
                        dismiss()
                        EnglishTestActivity.start(this@MainActivity)
                    } else {
                        LoginActivity.start(this@MainActivity)
                    }
                }
            }.show()
        }
        val versionBean = ContentServiceImpl.fetchVersion().dataOrNull()
        // Example: installed versionCode 10 and server 12 shows the update prompt; equal or higher
        // installed codes show nothing.
        if (versionBean != null && AppInfo.versionCode(this@MainActivity) < versionBean.versionCode()) {
            TestEntranceDialog(this@MainActivity, "检测有新版本，是否进行更新？", {
                openInBrowser(versionBean.url())
            }).show()
        }
    }

    // Tries the stock browser first, then any app that can view the url
    private fun openInBrowser(url: String): Boolean {
        try {
            val browserIntent = packageManager.getLaunchIntentForPackage("com.android.browser")
            browserIntent?.action = Intent.ACTION_VIEW
            browserIntent?.data = Uri.parse(url)
            startActivity(browserIntent)
            return true
        } catch (e: Exception) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                return true
            }
        }
        return false
    }

    companion object {

        private const val intentIndexKey = "intent_index"
        private const val intentClassTypeKey = "intent_appointment_classType"

        /**
         * The extra-setting lambda runs on the same intent after the index is put, so callers can
         * add extras before launch.
         */
        fun start(
            context: Context,
            index: Int,
            setIntent: Intent.() -> Unit = {}
        ) {
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(intentIndexKey, index)
            setIntent(intent)
            context.startActivity(intent)
        }

        fun startWithClassType(context: Context, type: ClassTypeListFragment.Type2) {
            // Index 1 opens the Appointment page, and the class type then picks its tab in
            // onNewIntent.
            start(context, 1) {
                putExtra(intentClassTypeKey, type)
            }
        }
    }
}
