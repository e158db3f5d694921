package app.minonix.api.live

import java.io.Serializable

class AppointLive : Serializable
