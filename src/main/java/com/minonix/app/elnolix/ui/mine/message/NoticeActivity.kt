/*
 * Lists notifications of one type and asks CreditApiService to clear them. onCreate titles the
 * page from type, loads the list into NoticeItemRecycleView, and for type "0" only clears the
 * whole type at once. A tapped item's id comes back through setsystemRemove and clears that one
 * entry; each clear then posts 0 on AppEvents.login.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.response.dataOrNull
import app.credit.api.CreditApiService
import app.events.AppEvents
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

/**
 * 消息类型：0 = 课程提醒，其他 = 系统通知
 * tips ：课程提醒先全部设置成已读，点哪个就删除哪个
 */
class NoticeActivity : BaseActivity() {

    companion object {
        private const val intent_type = "intent_type"

        fun start(context: Context, type: String) {
            context.startActivity(Intent(context, NoticeActivity::class.java)
                    .apply {
                        putExtra(intent_type, type)
                    })
        }
    }

    /**
     * A missing extra falls back to "0"; any value passed in must parse as an Int, since
     * type.toInt() is sent with every API call.
     */
    private val type: String by lazy { intent.getStringExtra(intent_type) ?: "0" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.notice_activity)

        //setTitle
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(if (type == "0") "课程提醒" else "系统通知")

        //getDate
        getDate()
        //全部从列表中进入到详情，默认已读
        if (type == "0") {
            setRemove()
        }
        //点击 timeItemLayoutView 从act中删除这一项
        findViewById<NoticeItemRecycleView>(R.id.noticeItemRecycleView).setsystemRemove = {
            setSystemRemove(it)
        }
    }

    /**
     * loadData
     */
    private fun getDate() = findViewById<NetworkStateView>(R.id.noticeNetworkStateView)
            .launch(this) {
                // A null result leaves the views untouched; an empty list shows the empty view but
                // is still passed to setDate.
                CreditApiService.getNotifyList(type.toInt()).dataOrNull()?.let {
                    if (it.size <= 0) {
                        findViewById<View>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.empty).visibility = View.GONE
                    }
                    findViewById<NoticeItemRecycleView>(R.id.noticeItemRecycleView).setDate(it, type)
                }
            }

    /**
     * clearAll
     */
    private fun setRemove() = loadingProgress.runWithLoading(this) {
        CreditApiService.clearNotifyByType(type.toInt()).dataOrNull()
        AppEvents.login.postEvent(0)
    }

    /**
     * 删除一条已读消息
     */
    private fun setSystemRemove(id: Int) = loadingProgress.runWithLoading(this) {
        // The result is ignored, so the event below is posted whether or not data came back.
        CreditApiService.clearNotifyById(id, 1).dataOrNull()
        AppEvents.login.postEvent(0)
    }


}
