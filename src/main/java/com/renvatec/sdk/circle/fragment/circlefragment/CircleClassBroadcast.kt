/*
 * Receiver for the single refresh action; onRefresh does nothing until the host assigns it.
 */
package com.renvatec.sdk.circle.fragment.circlefragment

import android.content.Intent
import android.content.IntentFilter
import app.ui.circle.broadcast.BaseActionReceiver

/** Receives "the class ring's clock-ins changed, reload" ([CircleNotifier.notifyAnswerChanged]). */
class CircleClassBroadcast : BaseActionReceiver() {
    var onRefresh: () -> Unit = {}

    /**
     * Listens only for ACTION_REFRESH.
     */
    override fun getIntentFilter() = IntentFilter(ACTION_REFRESH)

    override fun handleAction(action: String, intent: Intent) {
        if (action == ACTION_REFRESH) onRefresh()
    }

    companion object {
        const val ACTION_REFRESH = "circle_class_refresh"
    }
}
