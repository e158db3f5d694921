package com.renvatec.sdk.pay.event.address

import app.livedata2.EventBus

/**
 * Posted after an address was added, changed or deleted.
 */
object AddressEvent {
    private val bus = EventBus<Any>()

    fun get(): EventBus<Any> = bus

    fun post() = bus.postEvent(0)
}
