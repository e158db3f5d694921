/*
 * Two separate update signals, collection and wrong, each posted by its own method with a constant
 * 0; observers of one never see the other.
 */
package app.events2

import app.bus.LiveEvent

object UpdateEvents {
    val updateCollection = LiveEvent<Any>()
    val updateWrong = LiveEvent<Any>()

    fun postUpdateCollection() {
        updateCollection.postValue(0)
    }

    fun postUpdateWrong() {
        updateWrong.postValue(0)
    }
}
