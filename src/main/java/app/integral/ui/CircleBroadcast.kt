/*
 * Passes circle changes between screens as broadcasts. The companion senders build an Intent with
 * the action and its extras. A receiver instance routes each action in its filter to the one
 * listener set for that action. Listeners are plain fields, so each setter replaces the previous
 * listener.
 */
package app.integral.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.ui.circle.broadcast.BaseActionReceiver

/** Circle changes told across screens: a follow changed, a circle was created (refresh), the lists must reload. */
class CircleBroadcast : BaseActionReceiver() {

    companion object {
        /**
         * Each action is its prefix plus the full class name, so the three action strings never
         * collide with one another.
         */
        private val followAction = "action_follow" + CircleBroadcast::class.java.name
        private val refreshAction = "action_refresh" + CircleBroadcast::class.java.name
        private val reloadAction = "action_reload" + CircleBroadcast::class.java.name

        fun notifyFollowChanged(context: Context, ringId: Int, isFollow: Boolean) {
            context.sendBroadcast(Intent(followAction).putExtra("ringId", ringId).putExtra("isFollow", isFollow))
        }

        fun notifyRefresh(context: Context) {
            context.sendBroadcast(Intent(refreshAction))
        }
    }

    private var onFollowChanged: ((Int, Boolean) -> Unit)? = null
    private var onRefresh: (() -> Unit)? = null
    private var onReload: (() -> Unit)? = null

    fun setOnFollowChanged(listener: (ringId: Int, isFollow: Boolean) -> Unit) {
        onFollowChanged = listener
    }

    fun setOnRefresh(listener: () -> Unit) {
        onRefresh = listener
    }

    fun setOnReload(listener: () -> Unit) {
        onReload = listener
    }

    override fun getIntentFilter(): IntentFilter = IntentFilter().apply {
        addAction(followAction)
        addAction(refreshAction)
        addAction(reloadAction)
    }

    override fun handleAction(action: String, intent: Intent) {
        when (action) {
            // Missing extras read as ringId 0 and isFollow false. An action whose listener was
            // never set is ignored.
            followAction -> onFollowChanged?.invoke(intent.getIntExtra("ringId", 0), intent.getBooleanExtra("isFollow", false))
            refreshAction -> onRefresh?.invoke()
            reloadAction -> onReload?.invoke()
        }
    }
}
