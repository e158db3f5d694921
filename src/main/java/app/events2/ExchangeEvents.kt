/*
 * Singleton exchange signal; post() pushes a constant 0, so observers learn only that it fired.
 */
package app.events2

import app.bus.LiveEvent

object ExchangeEvents {
    val exchangeEvent = LiveEvent<Any>()

    fun post() {
        exchangeEvent.postValue(0)
    }
}
