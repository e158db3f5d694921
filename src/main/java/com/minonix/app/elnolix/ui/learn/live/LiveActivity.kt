/*
 * A screen with no layout of its own that looks up a live lesson by id. If the server reports it
 * can be entered, it opens the live room through LiveNavigator; otherwise it shows a toast. Either
 * way the activity then finishes. Callers go through start, which stores the live id and meal id
 * in the intent, but only the live id is read back here.
 */
package com.minonix.app.elnolix.ui.learn.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.course.CourseApiClient
import app.api.response.data
import app.common.UserSession.SessionManager
import app.permission.ui.LiveNavigator
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R

/** 直播: enters the live room of a booked live lesson, then closes. */
class LiveActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LIVE_ID = "intent_liveId"
        private const val EXTRA_MEAL_ID = "intent_mealId"

        /**
         * Both ids travel as Int extras under the keys declared above.
         */
        fun start(context: Context, liveId: Int, mealId: Int) {
            context.startActivity(Intent(context, LiveActivity::class.java).putExtra(EXTRA_LIVE_ID, liveId).putExtra(EXTRA_MEAL_ID, mealId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog.launchWithLoading(this) {
            // A missing live id extra is read as 0, and 0 is still sent to getLiveInfo.
            val info = CourseApiClient.getLiveInfo(intent.getIntExtra(EXTRA_LIVE_ID, 0)).data()
            // The room id, token and nickname from the response go to the navigator along with the
            // current user id from SessionManager, converted to a String.
            if (info.canEnter) LiveNavigator.open(this, info.roomId, info.token, SessionManager.userId.toString(), info.nickname, 2)
            else showShortToast(getString(R.string.live_err))
            // finish follows both branches, so the screen closes after the live room has been
            // opened or the error toast shown.
            finish()
        }
    }
}
