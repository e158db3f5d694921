/*
 * Shows every circle grouped by type, with a type selector that feeds a circle list, and handles
 * opening, following and unfollowing circles. Data comes from RingApi.getAllRings through
 * loadData, which runs on create and again whenever a login, refresh or reload broadcast arrives.
 * Follow and unfollow calls go through RingApi and report their outcome by broadcasting a follow
 * change. This screen receives that broadcast itself to update its type view and redraw the list.
 * Actions that need an account first pass through isLoggedIn, which sends the user to the login
 * screen instead.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.all

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.common.UserSession
import app.ui.base.BaseActivity
import app.common.api.dataOrNull
import app.toast.showShortToast
import app.integral.ui.CircleBroadcast
import app.ui.circle.fragment.model.CircleBean
import app.minonix.ring.api.RingApi
import app.ui.circle.fragment.dialog.ConfirmDialog
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.renvatec.sdk.circle.fragment.circlefragment.all.CircleListView
import com.renvatec.sdk.circle.fragment.circlefragment.create.CreateCircleActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import com.renvatec.sdk.circle.fragment.dynamicfragment.post.AccountBroadcast
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import kotlinx.android.synthetic.main.circle_all_circle_activity.*

class CircleAllActivity : BaseActivity() {

    // Tab requested by the caller, read in onCreate and handed to the type view on the first
    // successful load. loadData resets it to 0 after each run, so later reloads triggered by
    // broadcasts do not jump back to the requested tab.
    private var tabType = 0

    private val isOpenCircle: Boolean by lazy {
        intent.getBooleanExtra(isOpenCircleKey, true)
    }

    // Reloads all circles once a login is broadcast.
    private val accountBroadcast = AccountBroadcast().apply {
        login = {
            loadData()
        }
    }

    private val circleBroadcast = CircleBroadcast().apply {
        // This also receives the follow changes that followApi and cancelCareApi broadcast from
        // this screen. It updates the flag in the type view and then redraws the whole circle
        // list.
        setOnFollowChanged { ringId, isFollow ->
            rv_type.setIsFollow(ringId, isFollow)
            rv_circle.adapter?.notifyDataSetChanged()
        }

        setOnRefresh {
            loadData()
        }

        setOnReload {
            loadData()
        }
    }

    // The receivers stay registered only while the window is attached. onDetachedFromWindow
    // unregisters both, so each register here must stay paired with an unregister there.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_all_circle_activity)
        setLightStatusBar(true)

        tabType = intent.getIntExtra(tabTypeKey, 0)

        btn_back.setOnClickListener { finish() }

        // Picking a type replaces the circle list with that type's circles.
        rv_type.onListener = CircleTypeView.OnTypeSelectedListener { circleType ->
            val list = circleType.circles
            rv_circle.setData(list)
        }

        rv_circle.onListener = (object : CircleListView.OnListener {
            override fun onItemClick(circleBean: CircleBean) {
                // For example, a typeLogin item tapped while logged out only opens the login
                // screen. Other item types open whether or not the user is logged in.
                if (circleBean.type == CircleBean.typeLogin && !isLoggedIn()) {
                    return
                }
                // type 1 opens the theme details page
                if (circleBean.type == 1) {
                    // A private circle whose status is not typeOpen is not opened; tapping it
                    // sends a follow request instead.
                    if (circleBean.isPrivate && circleBean.status != CircleBean.typeOpen) {
                        followApi(circleBean)
                    } else {
                        ThemeDetailsActivity.start(this@CircleAllActivity, circleBean.id)
                    }
                } else {
                    CricleDetailsActivity.start(this@CircleAllActivity, circleBean.id)
                }
            }

            override fun onFollowClick(bean: CircleBean) {
                if (!isLoggedIn()) {
                    return
                }
                // The same private-and-not-open test picks the action here: such circles get a
                // follow request, and every other circle gets an unfollow request.
                if (bean.isPrivate && bean.status != CircleBean.typeOpen) {
                    followApi(bean)
                } else {
                    cancelCareApi(bean)
                }
            }
        })

        btn_createCircle.setOnClickListener {
            if (!isLoggedIn()) {
                return@setOnClickListener
            }
            CreateCircleActivity.startCreateCircle(this, "1")
        }

        loadData()
    }

    //取消关注圈子
    private fun cancelCareApi(bean: CircleBean) = all_circle_networkStateView.launch(this) {
        // The response is discarded, so the unfollow is broadcast even if the call fails or
        // returns null.
        RingApi.cancelCareRing(bean.id).dataOrNull()

        CircleBroadcast.notifyFollowChanged(this@CircleAllActivity, bean.id, false)
    }

    //关注圈子
    private fun followApi(bean: CircleBean) = all_circle_networkStateView.launch(this) {
        val response = RingApi.careRing(bean.id).dataOrNull()
        // Code "0" broadcasts the follow. Code "1" shows a dialog that leads to the product given
        // by productId and storeId. Anything else, including a null response, toasts the message.
        if (response?.code == "0") {
            CircleBroadcast.notifyFollowChanged(this@CircleAllActivity, bean.id, true)
        } else if (response?.code == "1") {
            val confirmDialog = ConfirmDialog(
                this@CircleAllActivity, response.message
            ) {
                ProductDetailActivity.start(
                    this@CircleAllActivity,
                    response.productId,
                    response.storeId
                )
            }
            confirmDialog.show()
        } else {
            showShortToast(response?.message)
        }
    }

    private fun loadData() = all_circle_networkStateView.launch(this) {
        val circleTypeList = RingApi.getAllRings().dataOrNull()

        // loadingDialog is dismissed whatever the result, and a null list leaves the current types
        // in place.
        loadingDialog.dismiss()
        if (null != circleTypeList) {
            rv_type.setData(circleTypeList, tabType)
        }
        tabType = 0
    }

    //用户是否登录
    fun isLoggedIn(): Boolean {
        // Returns false after starting LoginActivity, so callers only need to return when it
        // fails.
        if (UserSession.SessionManager.isLoggedIn()) {
            return true
        }
        LoginActivity.start(this)
        return false
    }

    companion object {
        private const val tabTypeKey: String = "intent_tabType"
        private const val isOpenCircleKey: String = "intent_isOpenCircle"

        /**
         * Only this starter sets the open-circle flag, and it leaves tabType at its default of 0.
         * The tab starters leave the flag at its default of true.
         */
        fun startWithOpenFlag(activity: Activity, isOpenCircle: Boolean) {
            val intent = Intent(activity, CircleAllActivity::class.java)
            intent.putExtra(isOpenCircleKey, isOpenCircle)
            activity.startActivity(intent)
        }

        fun startWithPrimaryTab(context: Context) {
            val intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.primaryTabType)
            context.startActivity(intent)
        }

        fun startWithSecondaryTab(context: Context) {
            val intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.secondaryTabType)
            context.startActivity(intent)
        }
    }
}
