package app.minonix.api.model

import java.io.Serializable

class LiveInfo : Serializable
