/*
 * A do-nothing function that takes a RoomServer, used as a default click callback.
 */
package com.minonix.app.ui.main.home

import app.base.common.course.meal.model.RoomParams

object LiveDefault : (RoomParams.RoomServer) -> Unit {
    override fun invoke(p1: RoomParams.RoomServer) {
    }
}
