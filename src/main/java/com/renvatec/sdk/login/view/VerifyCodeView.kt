/*
 * onInputIncomplete falls back to onInputChanged unless it is overridden.
 */
package com.renvatec.sdk.login.view

object VerifyCodeView {
    interface InputCompleteListener {
        fun onInputComplete(str: String?)

        fun onInputChanged()

        fun onInputIncomplete() = onInputChanged()
    }
}
