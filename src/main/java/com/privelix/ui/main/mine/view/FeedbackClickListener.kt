/*
 * Starts the feedback screen with the constructor's context, whatever view was clicked.
 */
package com.privelix.ui.main.mine.view

import android.content.Context
import android.view.View
import com.minonix.app.ui.main.mine.feedbook.FeedbackActivity

class FeedbackClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        FeedbackActivity.start(context)
    }
}
