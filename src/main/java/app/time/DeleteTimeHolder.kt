/*
 * Holds one shared event bus, and reset() posts 0 on it.
 */
package app.time

import app.livedata2.EventBus

object DeleteTimeHolder {

    /**
     * 删除时间
     */
    val DeletetimeUpdate = EventBus<Any>()

    fun reset() {
        DeletetimeUpdate.postEvent(0)
    }

}
