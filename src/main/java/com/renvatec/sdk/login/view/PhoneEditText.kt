/*
 * Reformats typed text into space-separated groups of three, four and the remainder. It rewrites
 * the text in an afterTextChanged hook, then moves the cursor forward past inserted spaces when it
 * sat at the end.
 */
package com.renvatec.sdk.login.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

@SuppressLint("AppCompatCustomView")
class PhoneEditText @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val content = editable.toString()
                val newContent = addSpace(content)
                // The comparison stops the loop: setText fires afterTextChanged again, and that
                // pass finds the text already formatted and does nothing.
                if (content != newContent) {
                    var selectIndex =
                        selectionStart.let { if (it >= content.length) it + (newContent.length - content.length) else it }
                    setText(newContent)
                    setSelection(selectIndex)
                }
            }
        })
    }

    // Formats the digits as "xxx xxxx xxxx"
    private fun addSpace(content: String): String {
        // Spaces are stripped first so reformatting is repeatable: "12345678" becomes "123 45678",
        // which is now 9 long, then "123 4567 8".
        with(StringBuilder(content.trim().replace(" ", "")) ) {
            return if (length > 3) insert(3, " ")
                .let { if (length > 8) insert(8, " ") else it }.toString() else toString()
        }
    }
}
