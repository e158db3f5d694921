/*
 * On tap, sends the user to login through LoginUtil when nobody is logged in, otherwise starts
 * AddressListActivity with the context given at construction.
 */
package com.privelix.ui.main.mine.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.renvatec.sdk.pay.ui.address.AddressListActivity
import com.renvatec.sdk.login.LoginUtil

class StudentAddressClickListener(private val context: Context):View.OnClickListener {
    override fun onClick(v: View?) {
        if (!LoginUtil.isLogin()) {
            LoginUtil.toLogin(context)
        } else {
            context.startActivity(Intent(context, AddressListActivity::class.java))
        }
    }

}
