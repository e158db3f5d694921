/*
 * Shows live and recorded orders as two pages of a ViewPager, with two buttons acting as tabs. The
 * buttons only move the pager, and the page-change listener is the only code that restyles them,
 * so a swipe and a tap end in the same look. The listener is also called once by hand for page 0,
 * which sets the first styling before any page change happens.
 */
package com.minonix.app.elnolix.ui.order

import a.p.a.o
import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.window.BaseFragment
import app.ui.base.BaseActivity
import app.order.list.LiveOrderFragment
import app.order.list.VodOrderFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.huijp_order_list_activity.*

class OrderListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.elnolix_order_list_activity)

        val fragmentList: ArrayList<BaseFragment> = arrayListOf(
            LiveOrderFragment(),
            VodOrderFragment()
        )
        // Setting the limit to the page count keeps both fragments alive, so switching tabs does
        // not rebuild either list.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = object : o(supportFragmentManager, 1) {
            override fun getCount() = fragmentList.size
            // Returns the same instances on every call, so list order fixes the indices: 0 is live
            // and 1 is recorded, matching the button handlers and the position check below.
            override fun getItem(i: Int) = fragmentList[i]
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Any position other than 0 is styled as the recorded tab.
                if(position == 0){
                    // 直播
                    btn_live.setTextColor(Color.WHITE)
                    btn_live.setBackgroundResource(R.drawable.elnolix_order_list_activity_tab1)
                    btn_vod.setTextColor(0xff1aa6b7.toInt())
                    btn_vod.setBackgroundColor(Color.TRANSPARENT)
                } else {
                    // 录播
                    btn_live.setTextColor(0xff1aa6b7.toInt())
                    btn_live.setBackgroundColor(Color.TRANSPARENT)
                    btn_vod.setTextColor(Color.WHITE)
                    btn_vod.setBackgroundResource(R.drawable.elnolix_order_list_activity_tab2)
                }
            }
        }.also { it.onPageSelected(0) } )

        btn_live.setOnClickListener {
            viewPager.setCurrentItem(0, true)
        }
        btn_vod.setOnClickListener {
            viewPager.setCurrentItem(1, true)
        }
    }
}
