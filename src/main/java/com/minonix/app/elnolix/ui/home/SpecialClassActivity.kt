/*
 * Builds a screen that requests the meal list of type "2" and shows it in SpeciaClassRecycleView,
 * switching an empty-state view on or off. onCreate sets the layout and title, then calls
 * loadDate, which looks up its views by id.
 */
package com.minonix.app.elnolix.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.response.dataOrNull
import app.network.content.ContentServiceImpl
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.home.specialclass.SpeciaClassRecycleView
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

class SpecialClassActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById call here, since those ids only exist once this layout
        // is inflated.
        setContentView(R.layout.special_class_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("自然拼读课")
        loadDate()

    }

    /**
     * The request and all view updates run inside the block passed to NetworkStateView.launch.
     */
    private fun loadDate() = findViewById<NetworkStateView>(R.id.networkState).launch(this) {
        val listData = ContentServiceImpl.getMealsByType("2").dataOrNull()!!
        // An empty list shows the empty view; any items hide it. The list is passed on either way.
        if (listData.isEmpty()) {
            findViewById<View>(R.id.empty).visibility=View.VISIBLE
        }else{
            findViewById<View>(R.id.empty).visibility=View.GONE
        }
        findViewById<SpeciaClassRecycleView>(R.id.speciaClassRecycleView).setDate(listData)
    }

    companion object {
        /**
         * Any Context can launch this screen; no extras are put on the Intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, SpecialClassActivity::class.java)
            context.startActivity(intent)
        }
    }
}
