/*
 * Shared success and cancel EventBus channels. Both post helpers send the constant 0, so only the
 * arrival of the event matters.
 */
package app.events

import app.livedata2.EventBus

/**
 * 通用成功/取消事件。
 */
object CommonEvents {
    /** 成功 */
    val success = EventBus<Any>()

    /** 取消 */
    val cancel = EventBus<Any>()

    /** 取消时调用 */
    fun postCancel() {
        cancel.postEvent(0)
    }

    /** 成功时调用 */
    fun postSuccess() {
        success.postEvent(0)
    }
}
