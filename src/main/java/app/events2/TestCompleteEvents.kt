/*
 * Singleton test-complete signal; postTestComplete() pushes a constant 0, so the payload carries
 * no data.
 */
package app.events2

import app.bus.LiveEvent

object TestCompleteEvents {
    val testComplete = LiveEvent<Any>()

    fun postTestComplete() {
        testComplete.postValue(0)
    }
}
