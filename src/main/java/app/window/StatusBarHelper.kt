/*
 * Switches an activity window between immersive fullscreen and a normal layout drawn behind a
 * transparent status bar, choosing flags for three API ranges: O and up, M below O, and Lollipop
 * below M. Both public toggles go through applyStatusBarFlags, which overwrites the whole
 * systemUiVisibility value. Any bits set earlier, including the one from setLightStatusBar, are
 * therefore replaced. setLightStatusBar changes only its own bit, so call it after exitFullscreen.
 */
package app.window

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * @desc 状态栏工具类，统一处理全屏和状态栏颜色
 */
object StatusBarHelper {
    fun enterFullscreen(activity: Activity) {
        applyStatusBarFlags(activity, true)
    }

    fun exitFullscreen(activity: Activity) {
        applyStatusBarFlags(activity, false)
    }

    private fun applyStatusBarFlags(
        activity: Activity,
        isFullscreen: Boolean
    ) {
        // A null window skips everything. Below Lollipop no branch matches, so only the white
        // background at the end is applied.
        activity.window?.let { window ->
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    if (isFullscreen) {
                        // FLAG_FULLSCREEN hides the status bar. The visibility bits also hide the
                        // navigation bar in sticky immersive mode, where a swipe shows the bars
                        // only briefly.
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                    } else {
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the statusBarColor and
                        // navigationBarColor set below to take effect.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the
                        // transparent status bar. The two LIGHT flags ask for dark icons on both
                        // bars, to match the white navigation bar.
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                        or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                        window.statusBarColor = Color.TRANSPARENT
                        window.navigationBarColor = Color.WHITE
                    }
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    if (isFullscreen) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        // This matches the O branch except that it leaves out
                        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, which needs API 26, and sets no
                        // navigation bar color.
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                        window.statusBarColor = Color.TRANSPARENT
                    }
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    if (isFullscreen) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        // Clears the translucent status flag that this branch's exit path adds.
                        window.clearFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        )
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        // Light status bar icons need M, so here the status bar is made
                        // translucent instead.
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                )
                    }
                }
            }
            // Runs for every API level and both modes, giving a white background behind content
            // drawn under the bars.
            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    /**
     * isDark true ORs in SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status bar icons.
     * False clears only that bit, and below M nothing changes.
     */
    fun setLightStatusBar(activity: Activity, isDark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity.window
            val decorView = window.decorView
            decorView.systemUiVisibility = if (isDark) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // For example, with LAYOUT_STABLE and LIGHT_STATUS_BAR set, ANDing with the
                // inverted bit leaves only LAYOUT_STABLE.
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
