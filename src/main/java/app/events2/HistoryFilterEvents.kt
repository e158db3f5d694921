/*
 * Singleton history-filter signal; post() pushes a constant 0, so observers learn only that it
 * fired.
 */
package app.events2

import app.bus.LiveEvent

object HistoryFilterEvents {
    val historyFilter = LiveEvent<Any>()

    fun post() {
        historyFilter.postValue(0)
    }
}
