package com.minonix.app.elnolix.ui.learn.video.special

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText

/** An EditText that reports the back key pressed while the keyboard is up. */
class EditTextBack(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    var onBackListener: ((EditText) -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) onBackListener?.invoke(this)
        return super.onKeyPreIme(keyCode, event)
    }
}
