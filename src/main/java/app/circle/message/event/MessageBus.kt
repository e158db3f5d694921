package app.circle.message.event

import app.livedata2.EventBus

object MessageBus {

    val messageUpdate = EventBus<Any>()

    /**
     * The payload is only a signal. The shown subscriber ignores its value.
     */
    fun refreshCounts(){
        messageUpdate.postEvent(0)
    }
}
