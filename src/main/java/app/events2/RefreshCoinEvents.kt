/*
 * Singleton refresh-coin signal; post() pushes a constant 0, so observers learn only that it
 * fired.
 */
package app.events2

import app.bus.LiveEvent

object RefreshCoinEvents {
    val refreshCoinEvent = LiveEvent<Any>()

    fun post() {
        refreshCoinEvent.postValue(0)
    }
}
