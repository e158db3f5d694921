/*
 * Forwards each click to an optional callback, ignoring clicks when the callback is null.
 */
package com.privelix.view

import android.view.View

/**
 * 调用返回按钮点击回调
 */
internal class BackCallbackClickListener(
    private val callback: (() -> Unit)?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.invoke()
    }
}
