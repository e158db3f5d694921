package app.message.model

/** The unread message counts. */
class WechatMessage {
    var total: Int = 0
}
