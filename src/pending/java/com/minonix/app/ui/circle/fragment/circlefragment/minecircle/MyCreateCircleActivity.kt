/*
 * Shows a list of circles fetched for an optional id: launch puts the id into the intent, onCreate
 * inflates the layout, and the network state view runs getData, which fills the recycler view.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.minecircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import lib.core.app.common.api.data
import app.window.BaseActivity
import app.minonix.ring.api.RingApi
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import com.minonix.app.common.view.TitleBarView
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.view.MyCreateCircleRecycleView

class MyCreateCircleActivity : BaseActivity() {

    /**
     * A missing extra yields 0, the same as the launch default.
     */
    val id by lazy {
        intent.getIntExtra(intent_id, 0)
    }


    suspend fun getData() {
        val info = data(
            RingApi.getWeChatRing(
                if (id == 0) null else id, 1
            )
        )
        // Relies on setContentView having run first so this view can be found.
        findViewById<MyCreateCircleRecycleView>(R.id.my_create_recyclerView).setData(info.infoList)
    }


    companion object {

        /**
         * Key written by launch and read by id, so both must use the same value.
         */
        var intent_id = "intent_id"

        fun launch(context: Context, id: Int = 0) {
            context.startActivity(Intent(context, MyCreateCircleActivity::class.java).apply {
                putExtra(intent_id, id)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.my_create_circle_activity)
        findViewById<TitleBarView>(R.id.my_create_titleview).setTitle("我创建的圈子")
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            getData()
        }

    }
}
