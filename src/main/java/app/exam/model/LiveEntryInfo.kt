/*
 * Holds LiveEntry's fields except code, status, message and liveType.
 */
package app.exam.model

/**
 * 回放 room credentials.
 */
class LiveEntryInfo {
    var roomId: String = ""
    var userId: String = ""
    var token: String = ""
    var nickname: String = ""
    var role: Int = 0
    var appId: String = ""
}
