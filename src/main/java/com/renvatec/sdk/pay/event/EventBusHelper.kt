/*
 * A single shared bus, on which ExchangeActivity posts the exchanged goods id.
 */
package com.renvatec.sdk.pay.event

import app.livedata2.EventBus

/** 积分变动（兑换成功后发送） */
object EventBusHelper {
    private val bus = EventBus<Any>()

    fun getBUS() = bus
}
