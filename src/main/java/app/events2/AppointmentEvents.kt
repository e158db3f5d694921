/*
 * Singleton appointment signal; post() pushes a constant 0, so observers learn only that it fired.
 */
package app.events2

import app.bus.LiveEvent

object AppointmentEvents {
    val appointment = LiveEvent<Any>()

    fun post() {
        appointment.postValue(0)
    }
}
