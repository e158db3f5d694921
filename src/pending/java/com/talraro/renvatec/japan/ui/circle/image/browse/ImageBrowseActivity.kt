/*
 * Full-screen image viewer that pages through a list of image paths. The companion launchers pack
 * the paths and a start index into an Intent. onCreate reads them back and resolves each path to a
 * URL with ImageUrlResolver. It builds one fragment per image, gives the list to a pager adapter,
 * and then jumps to the start index.
 */
package com.talraro.renvatec.japan.ui.circle.image.browse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.renvatec.sdk.circle.ImageUrlResolver
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.browse.ImageBrowsePagerAdapter
import com.renvatec.sdk.common.ui.BaseActivity
import kotlinx.android.synthetic.main.circle_image_browse_activity.viewPager
import java.util.ArrayList

class ImageBrowseActivity: BaseActivity() {

  companion object {

    private var pathsExtraKey = "intent_paths"

    private var indexExtraKey = "intent_index"

    fun launchOne(context: Context, path: String) {
      // An empty path is ignored, so no screen opens.
      if (path.isNotEmpty()) {
        launchList(context, arrayListOf(path), 0)
      }
    }

    fun launchList(context: Context, paths: ArrayList<String>, index: Int) {
      val intent = Intent(context, ImageBrowseActivity::class.java)
      intent.putStringArrayListExtra(pathsExtraKey, paths)
      // NEW_TASK lets callers start this from a non-Activity context.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      intent.putExtra(indexExtraKey, index)
      context.startActivity(intent)
    }

  }

  private val fragments = ArrayList<ImageBrowseFragment>()

  override fun onCreate(savedInstanceState: android.os.Bundle?) {

    // Window features must be requested before content is set, so this comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)

    setContentView(R.layout.circle_image_browse_activity)

    //set it to be full screen
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Masking with inv() clears only the light-navigation bit and keeps the other flags.
      window.decorView.systemUiVisibility =  window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }

    val paths = intent.getStringArrayListExtra(pathsExtraKey)
    val index = intent.getIntExtra(indexExtraKey, 0)

    for (path in paths) {
      val url = ImageUrlResolver.instance.resolve(path)
      fragments.add(ImageBrowseFragment.newInstance(url))
    }

    // Keeps every page alive, so the pages held in memory grow with the list size.
    this.viewPager.offscreenPageLimit = fragments.size
    this.viewPager.adapter = ImageBrowsePagerAdapter(supportFragmentManager, fragments)
    // Posting defers the jump until the adapter is attached, and false skips the scroll animation.
    this.viewPager.post { this.viewPager.setCurrentItem(index, false) }

    this.viewPager.setOnClickListener {
      onBackPressed()
    }

  }

}
