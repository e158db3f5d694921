/*
 * Shared update channel. postUpdate posts the constant 1, which carries no data.
 */
package app.events

import app.livedata2.EventBus

/**
 * 更新事件
 */
object UpdateEvents {
    /** 更新 */
    val update = EventBus<Any>()


    /**更新时调用*/
    fun postUpdate() {
        update.postEvent(1)
    }
}
