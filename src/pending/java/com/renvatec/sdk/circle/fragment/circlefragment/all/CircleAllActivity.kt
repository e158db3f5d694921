/*
 * Shows all circles grouped by category: the type list on one side fills the circle list with the
 * selected type's circles, and clicks there open details, follow, or unfollow. Callers use the
 * companion helpers to put the starting tab into the intent; onCreate reads it, wires listeners
 * and runs the first load. Both broadcast receivers live from window attach to detach, and login,
 * create and delete events reload everything while follow events only update views. Network work
 * runs through all_circle_networkStateView.launch, and follow results reach this screen's own
 * views only through CircleBroadcast.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.all

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.bean.CircleBean
import com.renvatec.sdk.circle.fragment.circlefragment.create.CreateCircleActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import com.renvatec.sdk.circle.fragment.dynamicfragment.post.AccountBroadcast
import com.renvatec.sdk.circle.fragment.http.api.CircleApi
import com.renvatec.sdk.circle.fragment.send.CircleBroadcast
import com.renvatec.sdk.circle.fragment.widget.circle.TipsDialog
import com.renvatec.sdk.circle.fragment.widget.circle.model.CircleType
import com.renvatec.sdk.common.net.await
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.utils.showToast
import com.renvatec.sdk.jump.JumpUtil
import com.renvatec.sdk.login.LoginUtil
import kotlinx.android.synthetic.main.circle_all_circle_activity.*

class CircleAllActivity : BaseActivity() {

    // startByTab asks for the theme tab and startForType for the circle tab; both travel under
    // tabTypeKey, which onCreate reads.
    companion object {
        var isOpenCircleKey = "intent_isOpenCircle"
        var tabTypeKey = "intent_tabType"
        fun startOpenCircle(activity: Activity, isOpenCircle: Boolean) {
            var intent = Intent(activity, CircleAllActivity::class.java)
            intent.putExtra(isOpenCircleKey, isOpenCircle)
            activity.startActivity(intent)
        }

        fun startByTab(context: Context) {
            var intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.TAB_THEME)
            context.startActivity(intent)
        }

        fun startForType(context: Context) {
            var intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.TAB_CIRCLE)
            context.startActivity(intent)
        }
    }

    private val isOpenCircle: Boolean by lazy { intent.getBooleanExtra(isOpenCircleKey, true) }

    // Reloads data after a login, including logins started by checkLogin, so the lists pick up the
    // user's state.
    private val accountBroadcast = AccountBroadcast().apply {
        setLogin {
            loadData()
        }
    }

    // Property initializers run during construction, so circleBroadcast already exists here even
    // though it is declared below onCreate.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circleBroadcast.register(this)
        accountBroadcast.register(this)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleBroadcast.unregister(this)
        accountBroadcast.unregister(this)
    }

    // On false the login flow has been started, and every caller returns without doing anything
    // else.
    fun checkLogin(): Boolean {
        if (LoginUtil.isLogin()) {
            return true
        }
        LoginUtil.toLogin(this)
        return false
    }

    private var tabType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_all_circle_activity)
        showLoading(true)
        // A missing extra gives 0, the same value loadData resets to after its first run.
        tabType = intent.getIntExtra(tabTypeKey, 0)
        btn_back.setOnClickListener {
            finish()
        }
        // Selecting a type replaces the whole circle list with that type's circleList.
        rv_type.setOnListener(object : CircleTypeView.OnListener {
            override fun onTypeSelected(circleType: CircleType) {
                rv_circle.setData(circleType.circleList)
            }

        })
        rv_circle.setOnListener(object : CircleListView.OnListener {
            override fun onItemClick(circleBean: CircleBean) {
                // Private circles need a login before any further handling.
                if (circleBean.type == CircleBean.TYPE_PRIVATE) {
                    if (!checkLogin()) {
                        return
                    }
                }
                // For type 1, a bean with isFollow true whose identity is not IDENTITY_OWNER goes
                // to followApi; any other type-1 bean opens ThemeDetailsActivity. Other types
                // always open CricleDetailsActivity.
                if (circleBean.type == 1) {
                    if (circleBean.isFollow && circleBean.identity != CircleBean.IDENTITY_OWNER) {
                        followApi(circleBean)
                    } else {
                        ThemeDetailsActivity.start(this@CircleAllActivity, circleBean.circleId)
                    }
                } else {
                    CricleDetailsActivity.start(this@CircleAllActivity, circleBean.circleId)
                }
            }

            override fun onFollowClick(bean: CircleBean) {
                if (!checkLogin()) {
                    return
                }
                Log.d("", "bean.isFollow" + bean.isFollow + "bean.identity" + bean.identity)
                // Same condition as item clicks: isFollow true and not the owner calls followApi,
                // while an owner always ends in cancleCareApi whatever isFollow holds.
                if (bean.isFollow && bean.identity != CircleBean.IDENTITY_OWNER) {
                    followApi(bean)
                } else {
                    cancleCareApi(bean)
                }

            }
        })

        btn_createCircle.setOnClickListener {
            if (checkLogin()) {
                CreateCircleActivity.startCreateCircle(this@CircleAllActivity, "")
            }
        }

        loadData()
    }

    // Follow events patch the type view and redraw the visible list without a request; create and
    // delete events need a full reload.
    private val circleBroadcast = CircleBroadcast().apply {
        setOnFollowListener { circleId, isFollow ->
            rv_type.setIsFollow(circleId, isFollow)
            rv_circle.adapter?.notifyDataSetChanged()
        }
        setOnCreateListener {
            loadData()
        }
        setOnDeleteListener {
            loadData()
        }
    }

    // If response is null, the loading dialog is still dismissed and the views keep their old
    // data. Because tabType is cleared afterwards, reloads from login, create or delete broadcasts
    // pass 0.
    private fun loadData() = all_circle_networkStateView.launch(this) {
        val topicCircle = CircleApi.getCircleTypeList()
        val response = topicCircle.await()
        loadingDialog.dismiss()
        if (response != null) {
            rv_type.setData(response, tabType)
        }
        // 传入的分类只在首次加载时使用
        tabType = 0
    }

    private fun followApi(bean: CircleBean) = all_circle_networkStateView.launch(this) {
        var response = CircleApi.follow(bean.circleId).await()
        // Code "0" sends a follow broadcast that this activity's own circleBroadcast receives to
        // update the views. Code "1" shows TipsDialog with msg and jumps to jumpUrl/jumpType on
        // confirm. Any other outcome, including a null response, shows msg as a toast.
        if (response?.code == "0") {
            // 成功
            CircleBroadcast.sendFollow(this, bean.circleId, true)
        } else if (response?.code == "1") {
            // 弹出提示框，确认后跳转
            TipsDialog(this, response.msg) {
                JumpUtil.jump(
                    this,
                    response.jumpUrl,
                    response.jumpType
                )
            }.show()
        } else {
            showToast(this, response?.msg)
        }
    }

    private fun cancleCareApi(bean: CircleBean) = all_circle_networkStateView.launch(this) {
        // The response is not inspected; the unfollow broadcast is sent as soon as the await
        // returns.
        CircleApi.cancelFollow(bean.circleId).await()
        CircleBroadcast.sendFollow(
            this,
            bean.circleId,
            false
        )
    }
}
