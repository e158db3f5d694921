package com.privelix.ui.learn.appointment

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Gallery pages: a neighbour is pulled [pageOffset] px towards the shown page, leaving [pageMargin]
 * px between them, and drawn smaller the further it is from the centre.
 */
abstract class BasePageTransformer(private val pageOffset: Int, private val pageMargin: Int) : ViewPager.PageTransformer {
    override fun transformPage(page: View, f: Float) {
        val offset = f.coerceIn(-1f, 1f)
        page.translationX = -offset * (pageOffset - pageMargin)
        val scale = 1f - 0.1f * abs(offset)
        page.scaleX = scale
        page.scaleY = scale
    }
}
