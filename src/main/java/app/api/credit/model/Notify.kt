package app.api.credit.model

/** One notification of the notice list. */
class Notify {
    var id: Int = 0
    var time: String = ""
    var content: String = ""
    var url: String = ""
}
