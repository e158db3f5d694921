/*
 * Loads the records returned by getCreditForRecords and lists them. onCreate sets the layout and
 * title, then runs getDate inside NetworkStateView.launch, because a suspend function must be
 * called from a coroutine or suspending block. getDate fetches the list, toggles the empty view,
 * and passes the list to RecordRecycleView.setDate.
 */
package com.minonix.app.elnolix.ui.mine.learningc.record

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

class RecordActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecordActivity::class.java))
        }
    }


    var list = arrayListOf("1", "2", "3")

    suspend fun getDate() {
        val dataOrNull = CreditApiService.getCreditForRecords().dataOrNull()!!
        if (dataOrNull.isNullOrEmpty()) {
            findViewById<View>(R.id.empty).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.empty).visibility = View.GONE
        }

        // setDate receives the list even when it is empty; only the empty view's visibility
        // depends on the list's size.
        findViewById<RecordRecycleView>(R.id.recordRecycleView).setDate(dataOrNull)
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.record_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("兑换记录")
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            getDate()
        }

    }


}
