/*
 * Shows search results for a keyword in two pager pages, each a SearchResultFragment built with
 * its own type string. createIntent stores the keyword as an extra, and onCreate copies it into
 * keyWord and the search box. onCreate then gives the ViewPager an adapter over fragmentList and
 * links a CircleTabView to that pager. The search button stores the trimmed box text as the new
 * keyWord and refreshes the page on screen. keyWord can be read from outside but is set only in
 * this class.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.search.result

import androidx.fragment.app.FragmentPagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.util.dimen.DensityConverter as DisplayUtils
import app.common.core.ui.circle.dynamicfragment.search.result.fragment.SearchResultFragment
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.ui.circle.view.CircleTabView

class SearcherResultActivity : BaseActivity() {
    private var tabTitles = arrayListOf<String>()
    val type_dongtai = "dongtai"
    val type_ring = "ring"
    private var searchResultFragment = SearchResultFragment()
    /**
     * Position 0 holds the type_dongtai fragment and position 1 the type_ring fragment.
     */
    private val fragmentList by lazy {
        arrayListOf<SearchResultFragment>(SearchResultFragment.newInstance(type_dongtai),
            SearchResultFragment.newInstance(type_ring))
    }
    /**
     * Falls back to an empty string when the extra is absent.
     */
    private val intentKeyWord by lazy {
        intent.getStringExtra(intentKeyWordKey) ?: ""
    }
    var keyWord = ""
        private set
    companion object {
        private const val intentKeyWordKey = "intent_keyWord"

        fun createIntent(context: Context,keyWord:String): Intent {
            return Intent(context, SearcherResultActivity::class.java).apply {
                putExtra(intentKeyWordKey,keyWord)
            }
        }
    }

    fun bindSearchButton(){
        findViewById<TextView>(R.id.btn_search_result).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_search).text.toString().trim()
            // A refresh happens only when the trimmed text differs from keyWord, and only for the
            // page at the pager's currentItem.
            if(text != keyWord){
                keyWord = text
                fragmentList[findViewById<ViewPager>(R.id.viewPager).currentItem].refresh()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.searcher_result_activity)
        keyWord = intentKeyWord
        findViewById<EditText>(R.id.et_search).setText(intentKeyWord)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Titles follow fragmentList order, so the two tabs match the two pages.
        tabTitles.addAll(arrayOf("动态", "圈子"))
        findViewById<ViewPager>(R.id.viewPager).adapter = object: FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragmentList[position]

            override fun getCount(): Int  = fragmentList.size

            // The fragment manager can hand back a restored fragment instead of the one from
            // getItem; storing it keeps refresh aimed at the attached instance.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                fragmentList[position] = fragment as SearchResultFragment
                return fragment
            }

        }
        // The 20 dp value is converted to pixels for this screen's density.
        findViewById<CircleTabView>(R.id.circleTabView)
            .setData(
                tabTitles,
                DisplayUtils.dp2px(this, 20f)
            )
        findViewById<CircleTabView>(R.id.circleTabView)
            .bind(findViewById<ViewPager>(R.id.viewPager))
        bindSearchButton()
    }
}
