package app.api.credit.model

/** One credit change: what it was for and how many credits it gave or took. */
class CreditRecord {
    var title: String = ""
    var credit: Int = 0
    var createTime: String = ""
}
