/*
 * Shows a ViewPager's pages as a stacked deck. Each page at or to the right of the current one is
 * pulled back over it, shifted down and shrunk in proportion to its distance. The page leaving to
 * the left tilts and fades out. The depth of the stack follows the pager's offscreenPageLimit,
 * read from the parent on every call, so each page must sit directly inside a ViewPager.
 */
package app.learn.switchmap

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

open class PageScaleTransformer constructor(
    /**
     * 中间page的缩放宽度
     */
    private val scaleWidth: Int,
    /**
     * 上下偏移量 像素
     */
    private val translationY: Int) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {

        val parent = page.parent as ViewPager
        val offscreenPageLimit = parent.offscreenPageLimit
        val pageWidth = page.width
        val pageHeight = page.height

        if (abs(position) > offscreenPageLimit){
            /**
             * 当前page不会进入面前page的可视范围
             */
            return
        }else if (pageWidth === 0 || pageHeight === 0){
            return
        }

        // Pages one or more steps to the left, or at the limit, are hidden. For example, with a
        // limit of 3, positions from 0 up to just below 3 stay visible.
        if (position >=  offscreenPageLimit || position <= -1){
            page.setVisibility(View.GONE);
        }else{
            page.setVisibility(View.VISIBLE);
        }

        if (position >= 0) {
            /**
             * TranslationX抵消ViewPager的横向排列，使各page叠放在同一位置
             *
             * TranslationY随position向下偏移：由缩放后高度的一半加上translationY，
             * 再乘以position，这个translationY可以由调用者控制
             */
            page.translationX = -pageWidth * position
            // Example: height 800, width 400, scaleWidth 40 and translationY 20 give (20 +
            // 800*0.1*0.5)*1 = 60 px at position 1.
            page.translationY = (translationY + pageHeight * (scaleWidth * 1.0f / pageWidth) * 0.5f) * position
        }

        val yRatio = 30
        when {
            position > -1 && position < 0 -> {
                /**
                 * 正在滑出的page按position旋转，最大30°，并逐渐透明
                 */
                page.rotation = yRatio * position
                // Cubic fade: position -0.5 gives alpha 0.875, falling to 0 at -1.
                page.alpha = position * position * position + 1
            }
            position > offscreenPageLimit - 1 -> {
                /**
                 * 最后面的page随position的小数部分淡入淡出
                 */
                page.alpha = 1 - position + position.toInt()
            }
            else -> {
                /**
                 * 非上面区域，不旋转
                 */
                page.rotation = 0f
                page.alpha = 1f
            }
        }


        if (position == 0f) {
            /**
             * 最前面的page不缩放
             */
            page.scaleX = 1f
            page.scaleY = 1f
        } else {

            /**
             * 其他page按scaleWidth与page宽度的比例随position缩小
             */
            val scale: Float = Math.min(1 - (scaleWidth * 1.0f / pageWidth) * position, 1f)
            page.scaleX = scale
            page.scaleY = scale
        }

    }
}
