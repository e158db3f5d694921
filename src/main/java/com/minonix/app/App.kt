package com.minonix.app

import android.content.Context
import app.common.UserSession
import app.main.AppContext
import com.minonix.app.ui.account.ReLoginDialogActivity

/**
 * The application: keeps the app context reachable from anywhere, and reacts to what every API
 * reply may carry (a refused session, the user's credit sum).
 */
class App : AppContext() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        /** The user's credit sum, as the last successful reply gave it. */
        var creditSum: String = ""
            private set

        @JvmStatic
        fun instance(): App = instance

        @JvmStatic
        fun getContext(): Context = getAppContext()

        /** The session was refused: it is dropped and the user is asked to log in again. */
        @JvmStatic
        fun reLogin(message: String) {
            val phone = UserSession.SessionManager.loadPhone()
            UserSession.SessionManager.clearLogin()
            ReLoginDialogActivity.start(getContext(), message, phone)
        }

        @JvmStatic
        fun updateCreditSum(sum: String) {
            creditSum = sum
        }
    }
}
