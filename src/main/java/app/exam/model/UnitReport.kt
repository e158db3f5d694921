/*
 * Holds one unit's report poster data: name and avatar, a day count, four counts, five performance
 * scores and a text evaluation. It is Serializable, so it can be passed in a Bundle.
 */
package app.exam.model

import java.io.Serializable

/**
 * 单元学习报告（海报）.
 */
class UnitReport : Serializable {
    var avatar: String = ""
    var nickname: String = ""
    var days: Int = 0
    var unitName: String = ""
    var count1: Int = 0
    var count2: Int = 0
    var count3: Int = 0
    var count4: Int = 0
    var interaction: Int = 0
    var enthusiasm: Int = 0
    var appreciation: Int = 0
    var attention: Int = 0
    var expression: Int = 0
    var evaluation: String = ""
}
