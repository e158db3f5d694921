/*
 * Click listener that ignores every click; attaching it only makes a view clickable.
 */
package com.talraro.renvatec.japan.ui.circle.classes.audio

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
