/*
 * Shows images one page at a time in a pager, using a list of paths and a start index from the
 * launch intent. startWithPaths writes those extras, and onCreate reads them. onCreate builds an
 * adapter that creates one ImagePageFragment per path, with the path kept in the fragment's
 * arguments. A tap on a page closes the activity.
 */
package com.minonix.app.elnolix.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import app.image2.loadUrlFragment
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.image_browse_activity1.*
import kotlinx.android.synthetic.main.image_browse_fragment1.*

class ImageBrowseActivity : BaseActivity() {

    // 图片浏览器Fragment
    class ImagePageFragment : BaseFragment() {
        /**
         * Read lazily, after newInstance has set the arguments; falls back to an empty string.
         */
        private val path:String by lazy {
            arguments?.getString(ARG_PATH,"")?:""
        }
        override fun createContentView(inflater: LayoutInflater, container: ViewGroup?) = inflater.inflate(R.layout.image_browse_fragment1,container,false)

        override fun lazyLoadData() {
        }

        override fun initView() {
            // Both the photo view and the fragment's root view finish the activity, so a tap
            // anywhere on the page closes it.
            photoView.apply {
                setOnClickListener {
                    activity?.finish()
                }

                this@ImagePageFragment.view?.setOnClickListener {
                    activity?.finish()
                }

            }.run {
                // run receives the photoView returned by apply, so the image loads into that view.
                loadUrlFragment(this, this@ImagePageFragment,path)
            }

        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {
            private const val ARG_PATH = "bundle_path"

            // 实例化方法
            fun newInstance(path: String): ImagePageFragment {
                return ImagePageFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PATH, path)
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_browse_activity1)
        // 获取图片地址和当前坐标
        val paths = intent.getStringArrayListExtra(EXTRA_PATHS)!!
        val index = intent.getIntExtra(EXTRA_INDEX, 0)
        // 设置预缓存页数
        viewPager.offscreenPageLimit = paths.size
        // 设置分页适配器
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount()  = paths.size


            override fun getItem(position: Int): Fragment {
                return ImagePageFragment.newInstance(paths[position])
            }
        }
        // Posted so the jump runs after layout; false skips the scroll animation.
        viewPager.post {
            viewPager.setCurrentItem(index, false)
        }

    }

    // 启动工具
    companion object {
        private const val EXTRA_PATHS = "intent_paths"
        private const val EXTRA_INDEX = "intent_index"

        // 快速启动只有单张图片的图片浏览
        fun start(context: Context, path: String) {
            // An empty path opens nothing; otherwise it becomes a one-element list shown at index
            // 0.
            if (path.isNotEmpty()) {
                startWithPaths(context, arrayListOf(path), 0)
            }
        }

        // 启动多张图片浏览 并指定当前第几张
        fun startWithPaths(context: Context, paths: ArrayList<String>, index: Int) {
            // onCreate needs the list extra to be present.
            val intent = Intent(context,ImageBrowseActivity::class.java)
            intent.putStringArrayListExtra(EXTRA_PATHS, paths)
            intent.putExtra(EXTRA_INDEX, index)
            context.startActivity(intent)
        }
    }
}
