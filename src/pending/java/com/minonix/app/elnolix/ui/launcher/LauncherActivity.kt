/*
 * Shows the launcher layout and waits for a HomeAd event on loading. The observer is registered in
 * init, before onCreate, and routes by the ad's type. Types 0, 2 and 3 open MainActivity and then
 * finish the launcher; any other type starts nothing.
 */
package com.minonix.app.elnolix.ui.launcher

import android.content.Intent
import android.os.Bundle
import app.bus.LiveEvent
import app.course.model2.HomeAd
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.main.MainActivity
import com.minonix.app.elnolix.ui.meal.detail.MealDetailActivity
import com.minonix.app.elnolix.ui.web.WebViewActivity

class LauncherActivity : BaseActivity() {

    private val loading: LiveEvent<HomeAd> = LiveEvent()

    init {
        // Opens the main screen, then the target of the launch ad: 2 a web page, 3 a meal detail
        loading.observeWith(this) {
            when (it.type) {
                // Type 0 opens only the main screen.
                0 -> {
                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    finish()
                }
                2 -> {
                    // MainActivity is started before the ad target, so the target is launched
                    // after it.
                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    WebViewActivity.start(this@LauncherActivity, it.data)
                    finish()
                }
                3 -> {
                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    // When data is not an integer, the meal screen is skipped and only the main
                    // screen opens.
                    it.data.toIntOrNull()?.let { mealId ->
                        MealDetailActivity.start(this@LauncherActivity, mealId)
                    }
                    finish()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_activity)
    }
}
