package app.ui.circle.fragment.ring.type.bean

import app.ui.circle.fragment.model.CircleBean
import com.google.gson.annotations.SerializedName

/** A circle type of the all-circles page with its circles. */
class CircleTypeBean {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("rings")
    var circles: ArrayList<CircleBean> = ArrayList()
}
