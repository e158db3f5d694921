/*
 * Puts text on the system clipboard as a plain-text clip, replacing whatever the clipboard held.
 */
package com.minonix.app.ui.circle.fragment.common.view.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies text to the system clipboard. */
class ClipboardHelper(private val context: Context) {
    fun copy(text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's label is left null.
        cm.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
