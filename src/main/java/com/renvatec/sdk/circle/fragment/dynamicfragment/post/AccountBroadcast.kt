/*
 * Relays login, logout and user-info events through system broadcasts. The companion's send
 * methods fire an intent carrying one of three class-scoped actions, and a receiver instance whose
 * filter lists the same actions maps each incoming action to its matching callback. The owner must
 * assign the callbacks; an unset callback makes that event a no-op.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.post

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.ui.circle.broadcast.BaseActionReceiver as BaseBroadcast

// 用户相关的广播
class AccountBroadcast : BaseBroadcast() {

    companion object {
        /**
         * Appending the class name keeps these actions apart from other actions that use the same
         * prefix.
         */
        private val  loginAction = "action_login" + AccountBroadcast::class.java.name
        private val logoutAction = "action_logout" + AccountBroadcast::class.java.name
        private val userInfoAction = "action_userInfo" + AccountBroadcast::class.java.name
        fun sendLoginBroadcast(context: Context){
            context.sendBroadcast(Intent(loginAction))
        }
        fun sendLogoutBroadcast(context: Context){
            context.sendBroadcast(Intent(logoutAction))
        }
        fun sendUserInfoBroadcast(context: Context){
            context.sendBroadcast(Intent(userInfoAction))
        }
    }

    var login: (()->Unit)? = null
    var logout: (()->Unit)? = null
    var userInfo: (()->Unit)? = null

    override fun handleAction(action: String, intent: Intent) {
        when(action){
            loginAction -> {
                login?.invoke()
            }
            logoutAction -> {
                logout?.invoke()
            }
            userInfoAction -> userInfo?.invoke()
        }
    }

    override fun getIntentFilter(): IntentFilter =object : IntentFilter(){
        init {
            addAction(loginAction)
            addAction(logoutAction)
            addAction(userInfoAction)
        }
    }
}
