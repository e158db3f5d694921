package app.api.credit.model

/** One exchange of credits for goods. */
class CreditForRecord {
    var name: String = ""
    var creditCost: Int = 0
    var createTime: String = ""
}
