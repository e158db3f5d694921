package com.renvatec.sdk.circle.fragment.util

import android.text.InputFilter
import android.widget.EditText

/** Caps what can be typed into a name field. */
object LengthController {
    fun limit(editText: EditText, maxLength: Int = 25) {
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
