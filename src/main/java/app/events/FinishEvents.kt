/*
 * Single shared finish channel. postFinish posts the constant 0, which carries no data.
 */
package app.events

import app.livedata2.EventBus

/**
 * 结束页面事件
 */
object FinishEvents {
    /**
     * 关闭页面
     */
    val finish = EventBus<Any>()

    /**
     * 发送结束事件
     */
    fun postFinish() {
        finish.postEvent(0)
    }
}
