/*
 * Holds one shared event bus, and reset() posts 0 on it.
 */
package app.time

import app.livedata2.EventBus

object ClickTimeHolder {

    val ClicktimeUpdate = EventBus<Any>()

    fun reset() {
        ClicktimeUpdate.postEvent(0)
    }

}
