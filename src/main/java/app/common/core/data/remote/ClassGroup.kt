package app.common.core.data.remote

/**
 * The user's class group: its head teacher and the WeChat id / QR code to join it.
 */
class ClassGroup {
    var headImg: String = ""
    var qrCode: String = ""
    var name: String = ""
    var weixin: String = ""
}
