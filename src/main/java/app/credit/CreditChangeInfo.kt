/*
 * There is no @SerializedName here, so a Gson parse needs JSON keys spelled exactly like these
 * properties.
 */
package app.credit

/** 积分收支明细 */
class CreditChangeInfo {
    var integral = 0
    var incomes: List<IntegralLogItem> = emptyList()
    var expenses: List<IntegralLogItem> = emptyList()

    class IntegralLogItem {
        var title = ""
        var desc = ""
        var time = ""
        var points = 0
        /** 1 支出 */
        var type = 0
    }
}
