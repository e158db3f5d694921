package com.minonix.app.api.message.bean

import java.io.Serializable

/** One message as the details screen shows it. */
class MessageBean(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val time: String = ""
) : Serializable
