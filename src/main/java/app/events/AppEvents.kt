package app.events

import app.account.api.model.LoginResult
import app.livedata2.EventBus
import com.minonix.app.App

/**
 * App-wide account events: a login (or logout) happened, the profile was completed, the server
 * sent a login notice, or asked for a safety check.
 */
object AppEvents {
    val login = EventBus<Any>()
    val perfectInfo = EventBus<Any>()
    val loginResult = EventBus<LoginResult>()
    val safeLogin = EventBus<Any>()

    /** Drops what the previous user left behind, before a new session's data arrives. */
    fun clear() {
        App.updateCreditSum("")
    }

    fun onLoginResult(result: LoginResult) = loginResult.postEvent(result)

    fun onSafeLogin() = safeLogin.postEvent(0)
}
