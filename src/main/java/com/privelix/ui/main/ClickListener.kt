/*
 * Handles a tap on one bottom tab. The tab view's clickItem callback gets the first say, and
 * otherwise the pager scrolls smoothly to the page matching the tab's index.
 */
package com.privelix.ui.main

import android.content.Context
import android.view.View
import app.common.UserSession.SessionManager
import com.minonix.app.ui.account.login.LoginActivity

class ClickListener(val position: Int, val tabView: BottomTabView, val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        if (tabView.clickItem(position)) return
        when (position) {
            //学习tab需要登录
            2 -> {
                // When no session is logged in, index 2 opens the login screen instead, and the
                // current page stays unchanged.
                if(!SessionManager.isLoggedIn()){
                    LoginActivity.start(context)
                }else{
                    tabView.viewPager?.setCurrentItem(position, true)
                }
            }
            else -> tabView.viewPager?.setCurrentItem(position, true)
        }
    }

}
