/*
 * Reads the login state and phone from SessionManager and opens the login screen.
 */
package com.renvatec.sdk.login

import android.content.Context
import app.common.UserSession.SessionManager
import com.minonix.app.ui.account.login.LoginActivity

object LoginUtil {
    fun isLogin(): Boolean = SessionManager.isLoggedIn()

    fun toLogin(context: Context) = LoginActivity.start(context)

    fun getPhone(): String = SessionManager.loadPhone()
}
