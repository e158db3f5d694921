/*
 * Runs the settings screen, whose one wired action is logout. Tapping the logout button shows a
 * LogoutDialog, and confirming it runs logout(). Other screens open this one through launch, which
 * stores the user info that the lazy userInfo property reads back.
 */
package com.minonix.app.elnolix.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.dataOrNull
import app.dialog.logout2.LogoutDialog
import app.events.AppEvents
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.R
import com.privelix.view.TitleBarView
import com.minonix.app.elnolix.api.account.bean.UserInfoBean
import app.ui.base.BaseActivity
import lib.shared.app.common.check.ClassChecker

class SettingActivity :BaseActivity() {
    private var userInfoBean = UserInfoBean()
    /**
     * Resolved on first access, so a missing extra or one of another type fails at that point with
     * a cast exception.
     */
    private val userInfo: UserInfoBean by lazy {
        intent.getSerializableExtra(EXTRA_USER_INFO)  as UserInfoBean
    }
    private val image by lazy { ClassChecker }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)

        val titleBarView = findViewById<TitleBarView>(R.id.titleBarView)
        titleBarView.setTitle("设置")
        findViewById<View>(R.id.btn_logout).setOnClickListener {
            LogoutDialog(this) { logout() }.show()
        }
    }

    /**
     * Runs its steps in order under the base class's loading dialog. The session is cleared before
     * the login event is posted, so listeners already see the logged-out state. LoginActivity is
     * started before finish, so the user lands on the login screen.
     */
    private fun logout() = loadingDialog.launchWithLoading(this) {
        AccountApi.logout().dataOrNull()
        UserSession.SessionManager.clearLogin()
        AppEvents.login.postEvent(0)
        LoginActivity.start(this)
        finish()
    }

    companion object {
        private const val EXTRA_USER_INFO = "intent_userInfo"
        /**
         * Callers must pass the user info here, since userInfo reads it back from this extra.
         */
        fun launch(context: Context, userInfo: UserInfoBean) {
            val intent = Intent(context, SettingActivity::class.java)
            intent.putExtra(EXTRA_USER_INFO, userInfo)
            context.startActivity(intent)
        }
    }
}
