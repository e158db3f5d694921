/*
 * Holds one shared event bus, and reset() posts 0 on it.
 */
package app.time

import app.livedata2.EventBus

object ClassTimeHolder {

    val classTime = EventBus<Any>()

    fun reset() {
        classTime.postEvent(0)
    }
}
