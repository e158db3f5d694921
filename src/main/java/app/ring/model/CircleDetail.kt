/*
 * Gson model of an entered circle, read through accessor methods because its fields are private.
 * Info and Member are Serializable, so Java serialization of a CircleDetail reaches its nested
 * objects without failing. A field whose key is missing from the JSON keeps its default.
 */
package app.ring.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A circle as entered: its info and its members. */
class CircleDetail : Serializable {
    @SerializedName("info")
    private var info: Info = Info()

    @SerializedName("members")
    private var members: ArrayList<Member> = ArrayList()

    fun info() = info

    /**
     * Like info(), this returns the held object itself, so changes made through it change this
     * CircleDetail.
     */
    fun members() = members

    class Info : Serializable {
        @SerializedName("id") private var id: Int = 0
        /**
         * text is the only nullable field; the others default to empty strings, empty lists or 0.
         */
        @SerializedName("ringDesc") private var text: String? = null
        /** "1" pictures, "2" audio, "3" video. */
        @SerializedName("mediaType") private var mediaType: String = ""
        /**
         * The files key fills pictures, and pictures() hands out this same list rather than a
         * copy.
         */
        @SerializedName("files") private var pictures: ArrayList<String> = ArrayList()
        @SerializedName("audioUrl") private var audioUrl: String = ""
        @SerializedName("audioDuration") private var audioDuration: Long = 0
        @SerializedName("previewUrl") private var previewUrl: String = ""
        @SerializedName("videoSource") private var videoSource: String = ""
        @SerializedName("videoUrl") private var videoUrl: String = ""

        fun id() = id
        fun text() = text
        fun mediaType() = mediaType
        fun pictures() = pictures
        fun audioUrl() = audioUrl
        fun audioDuration() = audioDuration
        fun previewUrl() = previewUrl
        fun videoSource() = videoSource
        fun videoUrl() = videoUrl
    }

    class Member : Serializable {
        /**
         * avatarUrl and intro take their values from the imageUrl and motto keys.
         */
        @SerializedName("imageUrl") private var avatarUrl: String = ""
        @SerializedName("nickname") private var nickname: String = ""
        @SerializedName("motto") private var intro: String = ""

        fun avatarUrl() = avatarUrl
        fun nickname() = nickname
        fun intro() = intro
    }
}
