/*
 * Holds one meal package parsed by Gson from the JSON keys in each @SerializedName. The fee and
 * course count stay as strings, and the banner URL passes through AppConfig on every read.
 */
package app.course.meal.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MealPackage : Serializable {

    /**
     * If the JSON lacks a key, the default of 0 or an empty string stays.
     */
    @SerializedName("id")
    var id = 0

    // 套餐ID
    @SerializedName("mealId")
    var mealId = 0

    // 套餐名称
    @SerializedName("name")
    var name = ""

    // 描述图的url地址
    @SerializedName("descPicUrl")
    var descPicUrl = ""

    // 横幅图的url地址，读取时经 AppConfig 转换
    @SerializedName("bannerUrl")
    var bannerUrl = ""
        get() = AppConfig.resolveUrl(field)

    // 套餐总价
    @SerializedName("totalFee")
    var totalFee = ""

    // 课时数量
    @SerializedName("courseCount")
    var courseCount = ""

    // 套餐描述
    @SerializedName("remark")
    var remark = ""

}
