/*
 * A do-nothing function that takes an Int, used as a default click callback.
 */
package com.minonix.app.ui.main.home

object OralPracticeDefault : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
