/*
 * Builds the live-lesson screen. Two lists are fetched in the network state view's launch block
 * and handed to the lesson view. The record button opens appointment records when SessionStore
 * reports a login, and the login screen otherwise.
 */
package com.minonix.app.elnolix.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.elnolix.ui.home.livelesson.record.AppointmentRecordActivity
import kotlinx.android.synthetic.main.live_lesson_activity.*
import app.bus.SessionStore
import app.network.content.ContentServiceImpl
import app.api.response.dataOrNull
import app.ui.base.BaseActivity

class LiveLessonActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LiveLessonActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_lesson_activity)
        titleBarView.setTitle("直播课")
        // loadDate is a suspend function, so it runs inside this view's launch block.
        live_lesson_networkStateView.launch(this) { loadDate()}

        btn_record.setOnClickListener {
            when {
                SessionStore.isLogin -> startActivity(Intent(this, AppointmentRecordActivity::class.java))
                else -> LoginActivity.start(this)
            }
        }
    }

    private suspend fun loadDate() {
        val meals = ContentServiceImpl.getMealsByType("3").dataOrNull()
        val history = ContentServiceImpl.getLiveHistory().dataOrNull()
        // The empty view is set only when both requests returned data, and it shows only when both
        // lists are empty; if either result is null it keeps its layout visibility.
        if (meals != null && history != null){
            if (meals.isEmpty() && history.isEmpty()){
                empty.visibility = View.VISIBLE
            }else{
                empty.visibility = View.GONE
            }
        }
        // Each list is passed on by itself, so one result still fills the view when the other is
        // null.
        if(meals != null){
            livelessonView.setMeals(meals)
        }
        if(history != null){
            livelessonView.setHistory(history)
        }
    }
}
