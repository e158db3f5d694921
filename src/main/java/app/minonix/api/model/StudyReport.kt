package app.minonix.api.model

import java.io.Serializable

class StudyReport : Serializable
