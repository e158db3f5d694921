package app.api.credit.model

/** One exchange of credits for goods. */
class CreditRecord {
    var name: String = ""
    var creditCost: Int = 0
    var createTime: String = ""
}
