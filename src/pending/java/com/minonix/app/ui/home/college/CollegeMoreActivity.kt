/*
 * Shows one home-page list in full. Which list it shows depends on an integer type passed in the
 * launching intent. onCreate uses the type to set the title and choose the visible list view, and
 * it hides each list's own "more" and change controls. It then gives pull-to-refresh and the
 * network state view the same loader. Type 0 fetches courses through CourseApi.fetchAsync, and any
 * other type goes through CourseApi.loadAsync(type). Callers open the screen with the companion
 * launch, which stores the type under intentTypeKey.
 */
package com.minonix.app.ui.home.college

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.window.BaseActivity
import app.common.api.data
import app.common.api.dataOrNull
import app.common.setOnRefreshCoroutine
import app.course.meal.CourseApi
import app.events.UpdateEvents
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import com.minonix.app.common.view.TitleBarView
import com.minonix.app.ui.home.view.HomeMealListRecycleView
import com.minonix.app.ui.main.home.view.HomeStuVideoListRecycleView
import com.minonix.app.ui.main.home.view.PublicClassListRecycleView

class CollegeMoreActivity : BaseActivity() {

    /**
     * Read lazily because the intent is only available once the activity exists. A missing extra
     * gives 0, which selects the course list.
     */
    val type by lazy { intent.getIntExtra(intentTypeKey, 0) }

    init {
        UpdateEvents.update.observe(this) {
            activityHelper.launchWithLoading(this) {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.college_more_activity)
        // Types 3 and 5 show the same public class view and differ only in title. A type that
        // matches no branch keeps the layout's default title and visibility.
        when (type) {
            0 -> {
                findViewById<TitleBarView>(R.id.titleBarView).setTitle("课程")
                findViewById<HomeMealListRecycleView>(R.id.homeMealListRecycleView).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<TitleBarView>(R.id.titleBarView).setTitle("公开课")
                findViewById<PublicClassListRecycleView>(R.id.publicClassListRecycleView).visibility = View.VISIBLE
                findViewById<HomeStuVideoListRecycleView>(R.id.homeStuVideoListRecycleView).visibility = View.GONE
            }
            3 -> {
                findViewById<TitleBarView>(R.id.titleBarView).setTitle("关于Sunny Academy")
                findViewById<PublicClassListRecycleView>(R.id.publicClassListRecycleView).visibility = View.VISIBLE
                findViewById<HomeStuVideoListRecycleView>(R.id.homeStuVideoListRecycleView).visibility = View.GONE
            }
            1 -> {
                findViewById<TitleBarView>(R.id.titleBarView).setTitle("学员风采")
                findViewById<HomeStuVideoListRecycleView>(R.id.homeStuVideoListRecycleView).visibility = View.VISIBLE
                findViewById<PublicClassListRecycleView>(R.id.publicClassListRecycleView).visibility = View.GONE
            }
        }

        // Inside apply, findViewById resolves on the list view itself, so only that list's own
        // controls are hidden.
        findViewById<HomeStuVideoListRecycleView>(R.id.homeStuVideoListRecycleView).apply {
            findViewById<LinearLayout>(R.id.home_stuvideo_more).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.stuvideo_change_change).visibility = View.GONE
        }

        findViewById<PublicClassListRecycleView>(R.id.publicClassListRecycleView).
        apply {
            findViewById<LinearLayout>(R.id.home_stuvideo_more).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.openclass_change_change).visibility = View.GONE
        }

        // The course list's "more" entry is hidden the same way as the other two lists' controls.
        findViewById<HomeMealListRecycleView>(R.id.homeMealListRecycleView).findViewById<LinearLayout>(R.id.class_more).visibility = View.GONE

        // Refresh and the first load in the network state view must pick the same branch, so type
        // 0 always reloads courses and any other type reloads through loadDate.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshCoroutine(this) {
            if (type != 0)
                loadDate()
            else
                loadClassData()
        }

        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            if (type != 0)
                loadDate()
            else
                loadClassData()
        }
    }

    //加载学员风采或公开课列表
    private suspend fun loadDate() {
        // Uses data(), whereas loadClassData uses dataOrNull() and leaves the list unchanged when
        // it yields null.
        val publicClass = CourseApi.loadAsync(type).data()
        // Type 1 feeds the student video list with the extra "1" argument. Every other non-zero
        // type feeds the public class list.
        if (type == 1) findViewById<HomeStuVideoListRecycleView>(R.id.homeStuVideoListRecycleView).setDate(
            publicClass.items,
            "1"
        )
        else findViewById<PublicClassListRecycleView>(R.id.publicClassListRecycleView).setDate(
            publicClass.items
        )

    }

    //加载课程列表
    private suspend fun loadClassData() {
        val meallist = CourseApi.fetchAsync().dataOrNull()
        meallist?.let {
            findViewById<HomeMealListRecycleView>(R.id.homeMealListRecycleView).setDate(it)
        }
    }

    companion object {
        /**
         * Declared as var, and both launch and the lazy type read use whatever value it holds at
         * that moment.
         */
        var intentTypeKey = "intent_type"
        fun launch(
            context: Context,
            type: Int =  0
        ) {
            val intent = Intent(context, CollegeMoreActivity::class.java)
            intent.putExtra(intentTypeKey, type)
            context.startActivity(intent)
        }
    }

}
