/*
 * Builds a vertical, non-reversed LinearLayoutManager for the stored context each time it is
 * invoked, so it can serve as a lazy initializer.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerProvider (private val context: Context) : () -> LinearLayoutManager {
    override fun invoke(): LinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
}
