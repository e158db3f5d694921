/*
 * Hiding goes through DensityUtils, while showing first focuses the view and then asks the input
 * method manager.
 */
package com.renvatec.sdk.circle.fragment.util

import android.content.Context
import app.util.DensityUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows or hides the soft keyboard for an input view. */
object KeyboardUtil {
    private fun imm(view: View) = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideKeyboard(view: View) = DensityUtils.hideKeyboard(view.context, view)

    fun showKeyboard(view: View) {
        // showSoftInput only acts on the focused view, so focus is requested first.
        view.requestFocus()
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
