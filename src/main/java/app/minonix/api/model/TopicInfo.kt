package app.minonix.api.model

import java.io.Serializable

class TopicInfo : Serializable {

    class Comment : Serializable
}
