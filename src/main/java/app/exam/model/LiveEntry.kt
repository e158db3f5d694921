package app.exam.model

/**
 * 直播 room credentials; code / status 1 means the room can be opened, otherwise message tells why.
 */
class LiveEntry {
    var code: Int = 0
    var status: Int = 0
    var message: String = ""
    var roomId: String = ""
    var userId: String = ""
    var token: String = ""
    var nickname: String = ""
    var role: Int = 0
    var liveType: Int = 0
    var appId: String = ""
}
