/*
 * Edits either the user's nickname or motto on one screen, chosen by a type string in the launch
 * intent: "0" for the name, "1" for the motto. start() packs name, motto and type into extras, and
 * lazy properties read them back with empty defaults. onCreate fills the single text field, title
 * and hint for the chosen mode. The confirm button sends non-empty text to the matching AccountApi
 * call through loadingDialog.launchWithLoading, then shows a toast, posts 0 on AppEvents.login and
 * closes the screen.
 */
package com.privelix.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.events.AppEvents
import com.privelix.R
import app.toast.showShortToast as toast
import app.account.api.AccountApi
import app.common.api.dataOrNull
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.modify_name_activity.*

/**
 * Describe: 修改用户名、座右铭
 */
class ModifyNameActivity : BaseActivity() {
    companion object {
        const val NAME_EXTRA = "intent_name"
        const val MOTTO_EXTRA = "intent_motto"
        const val TYPE_EXTRA = "intent_type"
        //type: 0-修改用户名; 1-修改座右铭;


        fun start(context: Context, name:String = "", motto:String="",type:String="") {
            val starter = Intent(context, ModifyNameActivity::class.java)
            starter.putExtra(NAME_EXTRA, name)
            starter.putExtra(MOTTO_EXTRA, motto)
            starter.putExtra(TYPE_EXTRA, type)
            context.startActivity(starter)
        }
    }

    private val name: String by lazy { intent.getStringExtra(NAME_EXTRA)?:"" }
    private val motto: String by lazy { intent.getStringExtra(MOTTO_EXTRA) ?: "" }
    private val type: String by lazy { intent.getStringExtra(TYPE_EXTRA)?:"" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modify_name_activity)

        // For type "1" with motto "hi", the field shows "hi" and the title is the motto title; the
        // name extra is ignored.
        when(type) {
            "0" -> {
                et_name.setText(name)
                titleBarView.setTitle("修改用户名")
                et_name.setHint("请输入用户名")
            }
            "1" -> {
                et_name.setText(motto)
                titleBarView.setTitle("修改座右铭")
                et_name.setHint("请输入座右铭")
            }
        }



        //确定修改按钮单击
        btn_true.setOnClickListener {
            // length() counts raw characters, so whitespace-only input still passes and is
            // submitted.
            if (et_name.length()>0){
                when(type) {
                    "0" -> {
                        //修改用户名
                        submit(et_name.text.toString())
                    }
                    "1" ->{
                        //修改座右铭
                        submitMotto(et_name.text.toString())
                    }

                }

            } else {
                when(type) {
                    "0" -> {
                        //修改用户名
                        toast("请输入要修改的用户名")
                    }
                    "1" ->{
                        //修改座右铭
                        toast("请输入要修改的座右铭")
                    }

                }

            }

        }
    }

    private fun submit(nickname: String) = loadingDialog.launchWithLoading(this) {
        // Empty input returns before any request, so no toast, event or finish happens.
        if (nickname.isEmpty()) return@launchWithLoading
        AccountApi.modifyNickname(nickname).dataOrNull()
        toast("修改成功")
        //更新用户
        AppEvents.login.postEvent(0)
        // Closing comes after the login event is posted.
        finish()
    }
    private fun submitMotto(motto: String) = loadingDialog.launchWithLoading(this) {
        if (motto.isEmpty()) return@launchWithLoading
        AccountApi.updateStudentMotto(motto).dataOrNull()
        toast("修改成功")
        //更新用户
        AppEvents.login.postEvent(0)

        finish()
    }

}
