/*
 * Describes one class or group as Gson reads it from JSON, where ringName is bound to the "name"
 * key. picture and littlePic return their stored value through AppConfig.resolveUrl on each read,
 * while memberNumber, identity and isCare arrive as strings.
 */
package app.ring.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 班级/群信息
 *
 */
class RingInfo : Serializable {
    /**
     * 班级id
     */
    @SerializedName("ringId")
    var ringId: Int = 0
    /**
     * 资讯id
     */
    @SerializedName("id")
    var id: Int = 0
    /**
     *    类型
     */
    @SerializedName("rType")
    var rType: Int = 0

    /**
     * 班级/群名称
     */
    @SerializedName("name")
    var ringName: String = ""
    /**
     * 插图
     */
    @SerializedName("picture")
    var picture: String = ""
        get() = AppConfig.resolveUrl(field)
    /**
     缩略图
     */
    @SerializedName("littlePic")
    var littlePic: String = ""
        get() = AppConfig.resolveUrl(field)
    /**
     班级/群描述
     */
    @SerializedName("ringDesc")
    var ringDesc: String = ""
    /**
     *    1-创建者，2-管理员，3-成员
     */
    @SerializedName("identity")
    var identity: String = ""

    /**
     * Holds whatever string the "ringNewMsg" key carries, empty when the key is absent; unlike
     * picture, it is returned as stored, with no URL resolving.
     */
    @SerializedName("ringNewMsg")
    var ringNewMsg: String = ""
    /**
     是否关注（0未关注，其余为关注）
     */
    @SerializedName("isCare")
    var isCare: String = ""
    /**
     成员数量
     */
    @SerializedName("memberNumber")
    var memberNumber: String = ""

}
