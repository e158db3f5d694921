/*
 * Subclasses supply the filter and the handler. register and unregister must be called in pairs on
 * the same context, because unregistering a receiver that is not registered throws.
 */
package app.ui.circle.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** A receiver for the actions of [getIntentFilter]; each one received goes to [handleAction]. */
abstract class BaseActionReceiver : BroadcastReceiver() {

    abstract fun getIntentFilter(): IntentFilter

    abstract fun handleAction(action: String, intent: Intent)

    override fun onReceive(context: Context, intent: Intent) {
        // Intents that carry no action are dropped.
        intent.action?.let { handleAction(it, intent) }
    }

    fun register(context: Context) {
        context.registerReceiver(this, getIntentFilter())
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
