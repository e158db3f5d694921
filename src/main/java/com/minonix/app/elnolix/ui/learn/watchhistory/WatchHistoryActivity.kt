/*
 * Opens a watch-history screen with four tabs, each backed by a WatchHistoryFragment made from its
 * tab index. The edit button flips a local flag and starts or stops HistoryManager editing. An
 * edit listener registered in init applies the same button label and tab clickability whenever
 * HistoryManager reports a change.
 */
package com.minonix.app.elnolix.ui.learn.watchhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.BaseActivity
import app.util.dimen.dp2px
import app.watch.dialog.HistoryManager
import app.watch.dialog.WatchHistoryFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.view.LearnTabView
import com.privelix.view.TitleBarView
import com.zalnotra.ui.view.videoViewPage.NoScrollViewPager
import kotlinx.android.synthetic.main.watch_history_activity.*

class WatchHistoryActivity : BaseActivity() {
    // The page count follows this list: onCreate makes one fragment per title, and the adapter
    // returns fragmentList.size.
    private val tabTitles = arrayListOf("全部", "精讲", "专题","直播")
    private val fragmentList = arrayListOf<Fragment>()
    // Flipped on each button click; the listener from init does not change it.
    private var editing = false

    // The lambda reads kotlinx synthetic views, which are looked up in the layout set by
    // setContentView in onCreate.
    init {
        HistoryManager.getInstance().addEditListener(this) {
            if (it) {
                detel_history.text = "取消"
                watch_learnTabView.tabIsOnClick(false)
            }else{
                detel_history.text = "编辑"
                watch_learnTabView.tabIsOnClick(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.watch_history_activity)
        val watch_titleBarView = findViewById<TitleBarView>(R.id.watch_titleBarView)
        val detel_history = findViewById<TextView>(R.id.detel_history)
        watch_titleBarView.setTitle("观看历史")
        // Each fragment gets its index as a string, so the third title "专题" gives
        // newInstance("2").
        tabTitles.forEachIndexed { index, _ ->
            fragmentList.add(WatchHistoryFragment.newInstance(index.toString()))
        }
        detel_history.setOnClickListener {
            editing = !editing
            // Entering edit mode passes false to tabIsOnClick, and leaving passes true.
            if (editing) {
                //开始编辑
                HistoryManager.startEditing()
                detel_history.text = "取消"
                watch_learnTabView.tabIsOnClick(false)
            }else{
                //编辑取消
                HistoryManager.stopEditing()
                detel_history.text = "编辑"
                watch_learnTabView.tabIsOnClick(true)
            }
        }
        //绑定内容
        val viewPager = findViewById<NoScrollViewPager>(R.id.watch_viewPager)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
        // others stay at STARTED.
        viewPager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }
        })
        val learnTabView = findViewById<LearnTabView>(R.id.watch_learnTabView)
        learnTabView.setData(tabTitles, dp2px(41), dp2px(36))
        // The pager is looked up again by the same id as the one given the adapter above.
        learnTabView.bind(findViewById<NoScrollViewPager>(R.id.watch_viewPager))
    }

    companion object Launcher {
        /**
         * No extras are put on the intent, because the screen needs only the context to open.
         */
        fun start(context: Context) {
            val intent = Intent(context, WatchHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
}
