/*
 * Singleton learn-class signal; postLearnClass() pushes a constant 0, so the payload carries no
 * data.
 */
package app.events2

import app.bus.LiveEvent

object LearnClassEvents {
    val learnClass = LiveEvent<Any>()

    fun postLearnClass() {
        learnClass.postValue(0)
    }
}
