/*
 * Full-screen pager that shows a list of images, one ImagePageFragment per path, starting at a
 * given index. Callers use the companion starters, which pack the paths and index into the intent.
 * onCreate reads them back, resolves each path through AppConfig and builds the pages.
 */
package com.minonix.app.ui.circle.fragment.browse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.common.AppConfig
import app.window.BaseActivity
import app.ui.loading.FragmentListPagerAdapter
import app.core.common.ui.circle.fragment.browse.ImagePageFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.circle_image_browse_activity.*

class ImageBrowseActivity : BaseActivity() {

    private val fragments = ArrayList<ImagePageFragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_image_browse_activity)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Use light navigation bar icons over the dark image background
            window.decorView.systemUiVisibility =
                (window.decorView.systemUiVisibility
                        and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
        }

        // Missing extras fall back to an empty list and the first page.
        val paths = intent.getStringArrayListExtra(PATHS_EXTRA) ?: arrayListOf()
        val index = intent.getIntExtra(INDEX_EXTRA, 0)
        paths.forEach { fragments.add(ImagePageFragment.newInstance(AppConfig.instance.resolveUrl(it))) }

        // Keeps every page alive, so swiping back never reloads an image.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentListPagerAdapter(
            supportFragmentManager,
            fragments
        )
        // Deferred until the pager has laid out; false jumps without a scroll animation. ViewPager
        // clamps an out-of-range index.
        viewPager.post {
            viewPager.setCurrentItem(index, false)
        }
        viewPager.setOnClickListener { onBackPressed() }
    }

    companion object {
        private const val PATHS_EXTRA = "intent_paths"
        private const val INDEX_EXTRA = "intent_index"

        fun startWithPath(context: Context, path: String) {
            // An empty path opens nothing.
            if (path.isNotEmpty()) {
                startWithPaths(context, arrayListOf(path), 0)
            }
        }

        fun startWithPaths(context: Context, paths: ArrayList<String>, index: Int) {
            val intent = Intent(context, ImageBrowseActivity::class.java)
            intent.putStringArrayListExtra(PATHS_EXTRA, paths)
            // NEW_TASK lets a non-Activity context such as an application context start this
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(INDEX_EXTRA, index)
            context.startActivity(intent)
        }
    }

}
