/*
 * A do-nothing function with no arguments, used as a default click callback.
 */
package com.minonix.app.ui.main.home

object AppointmentDefault : () -> Unit {
    override fun invoke() {
    }
}
