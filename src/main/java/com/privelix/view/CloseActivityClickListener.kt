/*
 * Finishes the hosting Activity on each click; when the given Context is not an Activity, clicks
 * do nothing.
 */
package com.privelix.view

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * 关闭当前Activity
 */
internal class CloseActivityClickListener(
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (context is Activity) {
            context.finish()
        }
    }
}
