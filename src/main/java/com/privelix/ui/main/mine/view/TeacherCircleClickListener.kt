/*
 * On tap, starts login through LoginUtil if no user is logged in, otherwise opens
 * TeacherCircleActivity through its start helper.
 */
package com.privelix.ui.main.mine.view

import android.content.Context
import android.view.View
import com.minonix.app.ui.main.mine.teachercircle.TeacherCircleActivity
import com.renvatec.sdk.login.LoginUtil

class TeacherCircleClickListener(private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        if (!LoginUtil.isLogin()) {
            LoginUtil.toLogin(context)
        } else {
            TeacherCircleActivity.start(context)
        }

    }
}
