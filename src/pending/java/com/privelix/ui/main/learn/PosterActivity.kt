/*
 * Shows a unit poster. start packs unitChildId and unitId into the Intent. onCreate inflates the
 * layout, wires the share button to PosterView.share and starts a single load. loadData runs the
 * unitPosterData request in the block given to the NetworkStateView's launch and hands the result
 * to the PosterView.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.renvatec.sdk.common.http.request
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.R
import com.privelix.api.learn.RequestBuilder
import kotlinx.coroutines.Job

class PosterActivity : BaseActivity() {

    companion object {

        private const val unitIdExtra = "intent_unitId"

        private const val unitChildIdExtra = "intent_unitChildId"

        /**
         * The parameter order is unitChildId then unitId, while unitPosterData takes unitId first,
         * so callers must keep the two apart.
         */
        fun start(context: Context, unitChildId : Int, unitId : Int) {
            val intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(unitChildIdExtra, unitChildId)
            intent.putExtra(unitIdExtra, unitId)
            context.startActivity(intent)
        }
    }

    /**
     * The extra is read lazily on first use, inside loadData, and a missing extra yields 0.
     */
    private val unitChildId : Int
            by lazy { intent.getIntExtra(unitChildIdExtra, 0) }

    private val unitId : Int
            by lazy { intent.getIntExtra(unitIdExtra, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_poster_activity)
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            findViewById<PosterView>(R.id.posterView).share()
        }
        loadData()
    }

    /**
     * The returned Job is ignored by onCreate, so nothing here cancels or repeats the load.
     */
    private fun loadData(): Job = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val posterData = RequestBuilder.unitPosterData(unitId, unitChildId).request()
        findViewById<PosterView>(R.id.posterView).setData(posterData)
    }
}
