/*
 * Declares a Dialog subclass taking an integral string and a callback.
 */
package app.dialog.integral

import android.app.Dialog
import android.content.Context

class IntegralDialog(context: Context, integral: String, onLogout: () -> Unit) : Dialog(context)
