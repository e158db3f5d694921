/*
 * Opens the about screen with the constructor's context, whichever view was clicked.
 */
package com.privelix.ui.main.mine.view

import android.content.Context
import android.view.View
import com.minonix.app.ui.main.mine.about.AboutActivity

class AboutClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        AboutActivity.start(context)
    }
}
