package app.schedule.model

import app.common.AppConfig
import f.h.b.y.c_2
import java.io.Serializable

class TeacherProfile : Serializable {
    @c_2("id") var teacherId = 0;
    @c_2(value = "userId") var userId = 0;
    @c_2(value = "nickname") var name = "";
    /**
     * The field keeps the received value, and every read decodes it again, so storing an already
     * decoded value would decode it twice.
     */
    @c_2(value = "certification") var certification =""
        get() =AppConfig.Crypto.getInstance().decode(field)
    @c_2(value = "imageUrl") var imageUrl = ""
        get() = AppConfig.Crypto.getInstance().decode(field)
    @c_2(value = "matching") var matching = ""
    @c_2(value = "age") var age = ""
    @c_2(value = "videoId") var videoId = ""
    @c_2(value = "videoBannerUrl") var frame = ""
        get() = AppConfig.Crypto.getInstance().decode(field)
    @c_2(value = "trait") var trait = ""
    @c_2(value = "experience") var experience = ""
    @c_2(value = "outcome") var outcome = ""
    /**
     * Gson can leave these fields null despite their non-null types, so each getter checks before
     * use.
     */
    @c_2(value = "certifications") var certifications = ArrayList<String>()
        get() {
            if (field.isNullOrEmpty()) return ArrayList()
            // Each read builds a new list, so changes to the result never reach the field.
            return ArrayList(field.map { AppConfig.Crypto.getInstance().decode(it) })
        }
    @c_2(value = "labels") var labels = ArrayList<Label>()
        get() {
            // An empty or null field yields a fresh list, so adding to that result is lost;
            // otherwise the stored list itself is returned.
            if (field.isNullOrEmpty()) return ArrayList()
            return field
        }
    @c_2(value = "experiences") var experiences = ArrayList<Experience>()
        get() {
            if (field.isNullOrEmpty()) return ArrayList()
            return field
        }
}
