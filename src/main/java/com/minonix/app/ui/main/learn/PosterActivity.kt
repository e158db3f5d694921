/*
 * Fetches a unit report and shows it as a shareable poster. start packs the two ids into intent
 * extras that the lazy fields read back. onCreate wires the share button to the poster view, then
 * loadData requests the report and passes it to setData, so a share tapped before the data arrives
 * captures the layout's initial content.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.common.api.data
import app.course.api.CourseApiService
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView

class PosterActivity : BaseActivity() {

    companion object {
        private const val INTENT_UNIT_CHILD_ID = "intent_unitChildId"
        private const val INTENT_UNIT_ID = "intent_unitId"
        fun start(context: Context, unitChildId: Int, unitId: Int) {
            val intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(INTENT_UNIT_CHILD_ID, unitChildId)
            intent.putExtra(INTENT_UNIT_ID, unitId)
            context.startActivity(intent)
        }
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    private val unitId by lazy { intent.getIntExtra(INTENT_UNIT_ID, 0) }

    private val unitChildId by lazy { intent.getIntExtra(INTENT_UNIT_CHILD_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_poster_activity)
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            findViewById<PosterView>(R.id.posterView).share()
        }

        loadData()
    }

    /**
     * The request passes unitId first, then unitChildId, and runs inside the network state view's
     * launch.
     */
    private fun loadData() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val reportData = CourseApiService.getUnitReport(unitId, unitChildId)
        val data = reportData.data()
        findViewById<PosterView>(R.id.posterView).setData(data)
    }
}
