/*
 * Loads the user's credit records and lists them on screen. onCreate inflates the layout, sets the
 * title and passes getDate to NetworkStateView.launch, which supplies the coroutine that the
 * suspend call needs. getDate fetches the records, shows the empty view only when there are none,
 * then hands the list to GoldDetailRecycleView.setDate.
 */
package com.minonix.app.elnolix.ui.mine.learningc.golddetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.credit.api.CreditApiService
import app.api.response.dataOrNull
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

class GoldDetailActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, GoldDetailActivity::class.java))
        }
    }

    suspend fun getDate() {
        // The !! makes a null payload throw, so the code below only ever sees a list.
        val dataOrNull = CreditApiService.getCreditRecords().dataOrNull()!!
        if (dataOrNull.size > 0) {
            findViewById<View>(R.id.empty).visibility = View.GONE
        } else {
            findViewById<View>(R.id.empty).visibility = View.VISIBLE
        }
        findViewById<GoldDetailRecycleView>(R.id.goldDetailRecycleView).setDate(dataOrNull)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gold_detail_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("金币明细")
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            getDate()
        }
    }
}
