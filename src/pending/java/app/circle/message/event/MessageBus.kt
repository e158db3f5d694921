package app.circle.message.event

import app.common.event.EventBus

object MessageBus {

    val messageUpdate = EventBus<Any>()

    /**
     * The payload is only a signal. The shown subscriber ignores its value.
     */
    fun refreshCounts(){
        messageUpdate.post(0)
    }
}
