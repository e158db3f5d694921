/*
 * Every read opens the shared preferences file user_session afresh, so isLogin sees a value
 * written by saveToken or setUserId at once. The writes use apply, which updates memory at once
 * and writes to disk in the background. UserSession only forwards to SessionManager.
 */
package app.common

import android.content.Context
import com.minonix.app.App

/**
 * The logged-in user's session: token, phone and user id, kept in shared preferences so that it
 * survives a restart. Logged in means a token is held.
 */
object UserSession {

    val isLogin: Boolean get() = SessionManager.isLogin

    fun isLoggedIn(): Boolean = SessionManager.isLoggedIn()

    fun saveToken(token: String) = SessionManager.saveToken(token)

    fun setPhone(phone: String) = SessionManager.savePhone(phone)

    fun setUserId(userId: Int) {
        SessionManager.userId = userId
    }

    object SessionManager {
        private val prefs get() = App.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE)

        val isLogin: Boolean get() = checkLogin()

        /**
         * Reads 0 when no id was saved and after clearLogin.
         */
        var userId: Int
            get() = prefs.getInt("user_id", 0)
            set(value) = prefs.edit().putInt("user_id", value).apply()

        fun isLoggedIn(): Boolean = checkLogin()

        fun checkLogin(): Boolean = loadToken().isNotEmpty()

        fun getToken(): String = loadToken()

        fun loadToken(): String = prefs.getString("token", "").orEmpty()

        fun saveToken(token: String) = prefs.edit().putString("token", token).apply()

        fun loadPhone(): String = prefs.getString("phone", "").orEmpty()

        fun savePhone(phone: String) = prefs.edit().putString("phone", phone).apply()

        /**
         * Removes the token and the user id but keeps the phone, so loadPhone still returns it
         * afterwards.
         */
        fun clearLogin() = prefs.edit().remove("token").remove("user_id").apply()
    }
}
