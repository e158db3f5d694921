/*
 * Shows the user's collected courses. onCreate sets the layout and title, then loadDate fetches
 * the list through CreditApiService and hands it to the recycler view.
 */
package com.minonix.app.elnolix.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.credit.api.CreditApiService
import app.api.response.dataOrNull
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.collection_activity.*

class CollectionActivity : BaseActivity() {
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    CollectionActivity::class.java
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection_activity)

        titleBarView.setTitle("收藏课程")

        loadDate()
    }

    // The request runs inside networkStateView.launch; if dataOrNull yields null, nothing below
    // runs and the view keeps its current state. An empty list shows the empty view and is still
    // passed to the list.
    private fun loadDate() = networkStateView.launch(this) {
        CreditApiService.getMealCollects().dataOrNull()?.apply {
            if (this.size <= 0){
                empty.visibility = View.VISIBLE
            } else {
                empty.visibility = View.GONE
            }
            collectionRecycleView.setDate(this)
        }
    }
}
