/*
 * Gives the status bar height by delegating to the Context extension getStatusBarHeight.
 */
package app.ui.util.display

import android.content.Context
import app.util.dimen.getStatusBarHeight

object DimenUtil {
    fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()
}
