/*
 * Room id, token, nickname and whether entry is allowed, all with defaults.
 */
package app.minonix.api.model

import java.io.Serializable

class LiveInfo(
    val roomId: String = "",
    val token: String = "",
    val nickname: String = "",
    val canEnter: Boolean = false
) : Serializable
