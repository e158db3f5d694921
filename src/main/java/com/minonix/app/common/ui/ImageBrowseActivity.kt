/*
 * Shows a full-screen, swipeable gallery of images given as path or URL strings, opening at a
 * chosen position. Callers use startWithPath or startWithPaths, which pack the list and the start
 * index into the intent. onCreate reads them lazily and gives the pager one BrowseFragment per
 * path. Each fragment keeps its path in its arguments bundle and loads it into a PhotoView, and
 * tapping closes the activity.
 */
package com.minonix.app.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.image.loadUrl
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import com.github.chrisbanes.photoview.PhotoView
import com.minonix.app.R

class ImageBrowseActivity : BaseActivity() {

    /**
     * The non-null assertion makes a launch without the paths extra crash on first access, so
     * start this screen through the Launcher functions.
     */
    private val paths by lazy { intent.getStringArrayListExtra(EXTRA_PATHS)!! }
    private val index by lazy { intent.getIntExtra(EXTRA_INDEX, 0) }

    companion object Launcher {

        private const val EXTRA_PATHS = "intent_paths"
        private const val EXTRA_INDEX = "intent_index"

        fun startWithPath(context: Context, path: String) {
            startWithPaths(context, listOf(path))
        }

        fun startWithPaths(
            context: Context,
            paths: List<String>,
            index: Int = 0
        ) {
            context.startActivity(
                Intent(context, ImageBrowseActivity::class.java).apply {
                    // The intent extra API takes an ArrayList, so the list is copied into one.
                    putStringArrayListExtra(EXTRA_PATHS, ArrayList(paths))
                    putExtra(EXTRA_INDEX, index)
                }
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hxsdk_common_image_browse_activity)

        val vp = findViewById<PhotoViewPager>(R.id.viewPager)

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while
        // neighbouring pages are created but held back.
        vp.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

            override fun getCount(): Int = paths.size

            override fun getItem(position: Int): Fragment {
                return BrowseFragment.newInstance(paths[position])
            }
        }

        // Posting waits until the pager has its adapter and has been laid out. Passing false skips
        // the scroll animation, so index 3 shows page 3 directly.
        vp.post {
            vp.setCurrentItem(index, false)
        }
    }

    class BrowseFragment : BaseFragment() {

        companion object Factory {

            private const val pathKey = "bundle_path"

            fun newInstance(path: String): BrowseFragment {

                val bundle = Bundle().apply {
                    putString(pathKey, path)
                }

                return BrowseFragment().apply {
                    arguments = bundle
                }
            }
        }

        private val path by lazy {
            arguments?.getString(pathKey, "") ?: ""
        }

        override fun createContentView(
            inflater: LayoutInflater,
            parent: ViewGroup?
        ): View? {
            return inflater.inflate(
                R.layout.hxsdk_common_image_browse_fragment,
                parent,
                false
            )
        }

        override fun initView() {

            val photoView = requireView().findViewById<PhotoView>(R.id.photoView)

            photoView.setOnClickListener {
                activity?.finish()
            }

            // The fragment's root view also finishes the activity, so taps outside the image close
            // it as well.
            view?.setOnClickListener {
                activity?.finish()
            }
            photoView.loadUrl(path)
        }


        override fun lazyLoadData() {
            val photoView = requireView().findViewById<PhotoView>(R.id.photoView)
            photoView.loadUrl(path)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
