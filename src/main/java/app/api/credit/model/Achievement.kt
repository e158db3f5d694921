package app.api.credit.model

/** One achievement; status 1 = reached. */
class Achievement {
    var name: String = ""
    var status: Int = 0
    var iconPath: String = ""
    var imgPath: String = ""
}
