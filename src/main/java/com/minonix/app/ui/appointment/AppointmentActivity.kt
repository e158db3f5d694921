/*
 * Hosts two swipeable pages, appointment time and teacher, in a ViewPager, with two header buttons
 * that jump to page 0 or page 1. A page-change listener restyles both buttons so that the selected
 * one is filled and the other is outlined. The pages are fragments created once per activity and
 * handed to the adapter by index. Their order in the list must match the button indices.
 */
package com.minonix.app.ui.appointment

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.appointment.date.AppointmentTimeFragment
import app.ui.teacher.TeacherFragment
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import com.minonix.app.R

class AppointmentActivity : BaseActivity() {

    /**
     * Index 0 is the time page and index 1 is the teacher page; the button handlers and the
     * styling branch rely on this order.
     */
    private val fragmentList:ArrayList<BaseFragment> = arrayListOf(AppointmentTimeFragment(), TeacherFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appointment_activity)

        findViewById<TextView>(R.id.btn_time).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
        }

        findViewById<TextView>(R.id.btn_teacher).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
        }

        findViewById<ViewPager>(R.id.viewPager).apply {
            // With a limit equal to the page count (2), neither page is destroyed when the user
            // swipes away from it.
            offscreenPageLimit = fragmentList.size
        }.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val blue = 0xFF1AA6B7.toInt()
                val white = 0xFFFFFFFF.toInt()

                // Every position other than 0 is treated as the teacher page.
                if (position == 0) {
                    findViewById<TextView>(R.id.btn_time).apply {
                        setTextColor(white)
                        backgroundTintList = ColorStateList.valueOf(blue)
                    }
                    findViewById<TextView>(R.id.btn_teacher).apply {
                        setTextColor(blue)
                        // A null tint removes the fill, leaving the button unhighlighted.
                        backgroundTintList = null
                    }
                } else {
                    findViewById<TextView>(R.id.btn_time).apply {
                        setTextColor(blue)
                        backgroundTintList = null
                    }
                    findViewById<TextView>(R.id.btn_teacher).apply {
                        setTextColor(white)
                        backgroundTintList = ColorStateList.valueOf(blue)
                    }
                }
            }
        })

        findViewById<ViewPager>(R.id.viewPager).apply {
            // With this behavior, only the visible page reaches the resumed state, and the other
            // page is held at started.
            adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                override fun getCount(): Int {
                    return fragmentList.size
                }

                override fun getItem(position: Int): Fragment {
                    // This returns the instance made in fragmentList; the adapter calls getItem
                    // only when the fragment manager does not already hold a fragment for that
                    // position.
                    return fragmentList[position]
                }
            }
        }

    }

}
