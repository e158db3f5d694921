/*
 * Singleton collection signal; post() pushes a constant 0, so observers learn only that it fired.
 */
package app.events2

import app.bus.LiveEvent

object CollectionEvents {
    val CollectionEvent = LiveEvent<Any>()

    fun post() {
        CollectionEvent.postValue(0)
    }
}
