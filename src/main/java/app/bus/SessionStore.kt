/*
 * Exposes session values as properties and functions that each forward straight to
 * UserSession.SessionManager, with nothing cached here, so every read loads again from it.
 */
package app.bus

import app.common.UserSession

/**
 * 便捷会话存取，底层委托给
 * app.common.UserSession.SessionManager。
 *
 * - token：access token
 * - phone：用户手机号
 */
object SessionStore {

    val token: String
        get() = UserSession.SessionManager.loadToken()

    var phone: String
        get() = UserSession.SessionManager.loadPhone()
        set(value) = UserSession.SessionManager.savePhone(value)

    /**
     * Recomputed through checkLogin on each access.
     */
    val isLogin: Boolean
        get() = UserSession.SessionManager.checkLogin()

    /** 保存 token */
    fun saveToken(token: String) {
        UserSession.SessionManager.saveToken(token)
    }

    /** 退出登录 */
    fun logout() {
        UserSession.SessionManager.clearLogin()
    }
}
