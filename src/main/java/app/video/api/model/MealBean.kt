package app.video.api.model

import java.io.Serializable

class MealBean : Serializable
