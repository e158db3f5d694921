/*
 * Hosts LearnFragment in the learnFragment container. Its history button opens watch history for
 * logged-in users and sends everyone else to login.
 */
package com.minonix.app.elnolix.ui.learn

import android.os.Bundle
import android.widget.LinearLayout
import app.bus.SessionStore
import app.ui.base.BaseActivity
import app.ui.main.learn.LearnFragment
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.elnolix.ui.learn.watchhistory.WatchHistoryActivity

class LearnActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.elnolix_learn_activity)

        // Login state is read on each tap, not once at creation, so a login done elsewhere takes
        // effect without recreating this screen.
        findViewById<LinearLayout>(R.id.btn_history).setOnClickListener {
            if (SessionStore.isLogin) {
                WatchHistoryActivity.start(this)
            } else {
                LoginActivity.start(this)
            }
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.learnFragment, LearnFragment())
            .commit()
    }
}
