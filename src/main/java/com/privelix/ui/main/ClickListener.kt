package com.privelix.ui.main

import android.content.Context
import android.view.View
import com.renvatec.sdk.account.LoginUtil

class ClickListener(val position: Int, val tabView: BottomTabView, val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        when (position) {
            //学习tab需要登录
            2 -> {
                if(!LoginUtil.isLogin()){
                    LoginUtil.toLogin(context)
                }else{
                    tabView.viewPager?.setCurrentItem(position, true)
                }
            }
            else -> tabView.viewPager?.setCurrentItem(position, true)
        }
    }

}
