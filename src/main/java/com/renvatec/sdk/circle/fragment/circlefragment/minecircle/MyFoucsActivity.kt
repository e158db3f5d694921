/*
 * Shows a list of followed circles and themes, driven by an id and an owner flag read from the
 * launching Intent. start() packs those two extras, and onCreate wires item clicks, deletion, an
 * edit toggle and the first load under the loading dialog. getData fetches from CircleApiService
 * and replaces the list contents. isEditor is shared by the toggle button and cancelCare, which
 * leaves edit mode and reloads after a deletion.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.minecircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import app.common.api.baseData
import app.common.api.data
import com.renvatec.sdk.circle.fragment.api.circle.CircleApiService as MineCircleApi
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.my_focus_circle_activity.*

class MyFoucsActivity : BaseActivity() {
    var isEditor = false
    var date = arrayListOf("第一天", "第二天", "第三天")
    // A missing extra reads as 0, which getData then sends to the API as a null id.
    val id by lazy {
        intent.getIntExtra(intentIdKey, 0)
    }
    val isOneself by lazy {
        intent.getIntExtra(intentIsOneselfKey, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_focus_circle_activity)
        my_foucs_titleview.setTitle("我的关注")
        // Clicks navigate only on one's own list: type "1" opens theme details and any other type
        // opens circle details.
        my_foucs_recyclerView.clickItem = {
            if (isOneself == 1) {
                if (it.type == "1") {
                    ThemeDetailsActivity.start(this, it.id)
                } else {
                    CricleDetailsActivity.start(this, it.id)
                }
            }
        }

        // Only the owner gets the edit button, so on anyone else's list edit mode can never be
        // turned on.
        if (isOneself == 0) {
            right_btn.visibility = View.GONE
        } else {
            right_btn.visibility = View.VISIBLE
        }

        my_foucs_recyclerView.deleteItem = {
            cancelCare(it)
        }

        loadingDialog.launchWithLoading(this) {
            getData()
        }

        right_btn.setOnClickListener {
            if (isEditor) {
                isEditor = false
                right_btn.text = "编辑"
            } else {
                isEditor = true
                right_btn.text = "取消"
            }
            my_foucs_recyclerView.update(isEditor)
        }
    }

    /**
     * 获取数据
     */
    suspend fun getData() {
        // An id of 0 becomes null, and the second argument is always 0; the returned list replaces
        // whatever the view showed before.
        val data = MineCircleApi.getFocusCircles(if (id == 0) null else id, 0).data()
        my_foucs_recyclerView.setData(data.list)
    }

    private fun cancelCare(id: Int) = loadingDialog.launchWithLoading(this) {
        // The edit-mode reset and reload run in the same coroutine after this call returns, so
        // they happen only after the request.
        MineCircleApi.cancelCare(id).baseData()
        // The list, isEditor and the button text leave edit mode before reloading.
        isEditor = false
        right_btn.text = "编辑"
        my_foucs_recyclerView.update(false)
        getData()
    }

    companion object {
        var intentIdKey = "intent_id" //  1 指全部  0 指正常
        var intentIsOneselfKey = "intent_isOneself" //  1 指自己,0 其他人


        /**
         * With both defaults, the list is another person's and its id is sent as null.
         */
        fun start(context: Context, id: Int = 0,isOneself: Int = 0) {
            val intent = Intent(context, MyFoucsActivity::class.java)
            intent.putExtra(intentIdKey,id)
            intent.putExtra(intentIsOneselfKey,isOneself)
            context.startActivity(intent)
        }
    }
}
