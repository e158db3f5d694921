package app.time

import app.core.main.common.event.EventBus

object ClickTimeHolder {

    val ClicktimeUpdate = EventBus<Any>()

    /**
     * Reset posts 0 as the cleared value on ClicktimeUpdate.
     */
    fun reset() {
        ClicktimeUpdate.post(0)
    }

}
