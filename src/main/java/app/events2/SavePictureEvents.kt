/*
 * Singleton save-picture signal; post() pushes a constant 0, so observers learn only that it
 * fired.
 */
package app.events2

import app.bus.LiveEvent

object SavePictureEvents {
    val SavepictureEvent = LiveEvent<Any>()

    fun post() {
        SavepictureEvent.postValue(0)
    }
}
