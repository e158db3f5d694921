/*
 * Stores in private app preferences whether the user agreed to the protocol, false until set.
 * Writes are saved asynchronously through apply.
 */
package lib.shared.app

import android.content.Context
import app.main.AppContext

object AppPrefs {
    private const val KEY_PROTOCOL_AGREED = "protocol_agreed"

    private val prefs
        get() = AppContext.getAppContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun isProtocolAgreed(): Boolean = prefs.getBoolean(KEY_PROTOCOL_AGREED, false)

    fun setProtocolAgreed(agreed: Boolean) {
        prefs.edit().putBoolean(KEY_PROTOCOL_AGREED, agreed).apply()
    }
}
