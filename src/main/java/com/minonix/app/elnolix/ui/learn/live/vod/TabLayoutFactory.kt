/*
 * Builds the horizontal, vertically centred row that holds the tab items. It is passed as a lazy
 * initializer, so it runs once, when the row is first read.
 */
package com.minonix.app.elnolix.ui.learn.live.vod

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

class TabLayoutFactory(private val context: Context) : () -> LinearLayout {
    override fun invoke(): LinearLayout {
        return LinearLayout(context).also {
            it.gravity = Gravity.CENTER_VERTICAL
            it.orientation = LinearLayout.HORIZONTAL
            // Frame params are used because the row sits inside a FrameLayout, and a wrap-content
            // width with horizontal centring centres the whole row there.
            it.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).also { layoutParam ->
                layoutParam.gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

}
