package app.circle.model

import com.google.gson.annotations.SerializedName

/** One page of the circle feed (DongtaiApi.getDongtai). */
class DongtaiPage {
    @SerializedName("list")
    var dataList: List<CirclePost> = emptyList()
}
