/*
 * Shows the main screen: onCreate puts four fragments held in fields into a pager, binds
 * BottomTabView to it and starts getAd through requestHelper. The companion's launch stores a tab
 * index in the intent, and onNewIntent reads it back to switch pages. getAd waits for AdService's
 * answer and shows an AdDialog whose callback makes the home fragment load its data. An observer
 * registered in init shows a LoadingDialog whenever credit data arrives.
 */
package com.privelix.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import c.p.a.o_2
import com.app.api.CallExtensions
import com.app.api.ad.service.AdService
import com.app.ui.BaseActivity
import com.app.ui.main.AdDialog
import com.app.ui.main.LoadingDialog
import com.app.ui.main.bookclass.BookclassFragment
import com.app.ui.main.home.HomeFragment
import com.app.ui.main.learn.LearnFragment
import com.app.ui.main.mine.MineFragment
import com.privelix.R
import com.vendor.sdk.circle.fragment.FoundFragment
import com.vendor.sdk.login.LoginUtil
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private val homeFragment = HomeFragment()
    private val bookclassFragment =
        BookclassFragment()
    private val learnFragment = LearnFragment()
    private val foundFragment = FoundFragment()
    private val mineFragment = MineFragment()

    companion object {
        const val EXTRA_INTENT_INDEX = "intent_index"

        // The index is read back in onNewIntent, where -1 means that no page change is wanted.
        fun launch(context: Context, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_INTENT_INDEX, index)
            context.startActivity(intent)
        }
    }

    init {
        // The observer is registered during construction with the activity as owner, and every
        // value it receives opens a new LoadingDialog built from its creditPic.
        LoginUtil.getInstance().getCreditData().observe(this) {
            Log.d("dbg", "it.creditPic>>${it.creditPic}")
            LoadingDialog(this@MainActivity, it.creditPic).show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val fragments = mutableListOf<Fragment>(
            homeFragment,
            bookclassFragment,
            learnFragment,
            mineFragment
        )
        // With four pages, a limit of four keeps every fragment alive while the user moves between
        // tabs.
        viewPage.offscreenPageLimit = fragments.size
        viewPage.adapter = object : o_2(
            supportFragmentManager,
            1
        ) {

            override fun c(position: Int): Fragment {
                return fragments[position]
            }

            override fun a(): Int {
                return fragments.size
            }
        }

        BottomTabView.bind(viewPage)
        //弹框
        requestHelper().launch(this, false) { getAd() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // An intent without the extra falls back to -1 and leaves the page alone;
            // launch(context, 2) instead scrolls smoothly to learnFragment.
            val index = intent.getIntExtra(EXTRA_INTENT_INDEX, -1)
            if (index != -1) {
                viewPage?.setCurrentItem(index, true)
            }
        }

    }

    suspend fun getAd() {
        val result = AdService.getAd()
        // If await returns null, the !! operator throws and no dialog is shown.
        val resultGet = CallExtensions.await(result)!!
        AdDialog(this, resultGet) {
            Log.d("dbg", "EnglishTestDate")
            homeFragment.loadEnglishTestData()
        }.show()
    }
}
