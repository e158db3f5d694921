package app.minonix.api.model

import java.io.Serializable

class TestUnit : Serializable
