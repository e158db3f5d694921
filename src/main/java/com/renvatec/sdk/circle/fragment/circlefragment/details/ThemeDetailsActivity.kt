package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.content.Context
import android.content.Intent

/** A theme (class) circle, shown like any circle. */
class ThemeDetailsActivity : CricleDetailsActivity() {

    companion object {
        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, ThemeDetailsActivity::class.java).putExtra(intentIdKey, id))
        }
    }
}
