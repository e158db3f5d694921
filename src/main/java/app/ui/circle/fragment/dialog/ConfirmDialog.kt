package app.ui.circle.fragment.dialog

import android.app.AlertDialog
import android.content.Context
import com.minonix.app.R

/** A message with a confirm button that runs block, and a cancel button. */
class ConfirmDialog(context: Context, message: String?, confirmText: String = "确定", block: () -> Unit) : AlertDialog(context) {
    init {
        setMessage(message)
        setButton(BUTTON_POSITIVE, confirmText) { _, _ -> block() }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.circle_feed_cancel)) { _, _ -> }
    }
}
