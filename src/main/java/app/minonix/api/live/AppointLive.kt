/*
 * A live entry with course, time, teacher and booked count; every field has a default.
 */
package app.minonix.api.live

import java.io.Serializable

class AppointLive(
    val id: Int = 0,
    val courseId: Int = 0,
    val title: String = "",
    val cover: String = "",
    val status: Int = 0,
    val time: Long = 0L,
    val teacherAvatar: String = "",
    val teacherName: String = "",
    val bookedCount: Int = 0
) : Serializable
