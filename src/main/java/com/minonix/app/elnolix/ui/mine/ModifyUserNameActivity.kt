/*
 * Lets the user edit their nickname. The current name arrives as an extra and fills the text
 * field. Both the submit button and the keyboard done action go through refreshName to
 * submitNickname, which sends the trimmed name under a loading indicator, posts a login event and
 * closes the screen.
 */
package com.minonix.app.elnolix.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.events.AppEvents
import app.api.response.dataOrNull
import app.user.api.UserApi
import app.ui.listeners.onClickDone
import app.ui.base.BaseActivity
import app.toast.showShortToast
import com.minonix.app.R
import kotlinx.android.synthetic.main.modify_user_name_activity.*

class ModifyUserNameActivity : BaseActivity() {
    companion object Launcher {
        private const val EXTRA_NAME = "intent_name"

        fun start(context: Context, name: String) {
            val intent = Intent(context, ModifyUserNameActivity::class.java)
            intent.putExtra(EXTRA_NAME, name)
            context.startActivity(intent)
        }
    }

    // A missing extra becomes an empty string, so the field starts blank.
    private val intentName by lazy { intent.getStringExtra(EXTRA_NAME) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modify_user_name_activity)

        titleBarView.setTitle("修改用户名")

        et_nickname.setText(intentName)

        // This check runs on the untrimmed text, so "  " passes here and is stopped later in
        // submitNickname after trimming.
        btn_submit.setOnClickListener { _ ->
            if (et_nickname.text.isNotEmpty()) {
                refreshName()
            } else showShortToast("请输入要修改的用户名")
        }

        // The done action skips the button's empty check and relies on the guard in
        // submitNickname.
        et_nickname.onClickDone {
            refreshName()
        }
    }

    private fun refreshName() {
        val newName = et_nickname.text.toString()
        submitNickname(newName.trim())
    }

    private fun submitNickname(nickname: String) = loadingProgress.runWithLoading(this) {
        if (nickname.isEmpty()) {
            return@runWithLoading
        }

        UserApi.modifyNickname(nickname).dataOrNull()

        AppEvents.login.postEvent(0)
        finish()
    }
}
