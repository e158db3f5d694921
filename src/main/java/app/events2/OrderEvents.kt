/*
 * Two independent order signals, cancel and comment, each with its own poster pushing a constant
 * 0; observers must subscribe to the specific field.
 */
package app.events2

import app.bus.LiveEvent

object OrderEvents {
    val cancelOrder = LiveEvent<Any>()

    val commentOrder = LiveEvent<Any>()

    fun postCancelOrder() {
        cancelOrder.postValue(0)
    }

    fun postCommentOrder() {
        commentOrder.postValue(0)
    }
}
