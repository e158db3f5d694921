/*
 * Screen that shows the circles a user created. start puts an optional id into the intent, and id
 * reads it back on first use. onCreate sets the layout and title, then passes getData to the
 * network state view's launch. getData asks for page 1 of created circles and hands the returned
 * list to the recycler view.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.minecircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.CircleApiService as CircleApi
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.view.MyFoucsCircleRecycleView as MyCreateCircleRecycleView
import app.common.api.data
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.view.TitleBarView

/**
 * 我创建的圈子页面
 */
class MyCreateCircleActivity : BaseActivity() {

    /**
     * Read lazily, so the intent extra is fetched once, on first access; a missing extra yields 0.
     */
    val id: Int by lazy {
        intent.getIntExtra(intentIdKey, 0)
    }
    companion object {

        /**
         * start writes and id reads this same key, so reassigning it in between would leave id at
         * 0.
         */
        var intentIdKey  = "intent_id"
        /**
         * 启动活动的方法
         * @param context 上下文对象，用于创建意图
         * @param id 要传递给活动的ID
         */
        fun start(context: Context, id: Int = 0) {
            val intent = Intent(context, MyCreateCircleActivity::class.java)
            intent.putExtra(intentIdKey, id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_create_circle_activity)
        findViewById<TitleBarView>(R.id.my_create_titleview).setTitle("我创建的圈子")
        // getData is a suspend function, so it is called from inside the launch lambda.
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            getData()
        }
    }

    suspend fun getData() {
        // 0 表示未传入 ID
        val req = CircleApi.getCreatedCircles(if (id != 0) id else null, 1)
        val response = req.data()
        val data = response.list
        findViewById<MyCreateCircleRecycleView>(R.id.my_create_recyclerView).setData(data)
    }
}
