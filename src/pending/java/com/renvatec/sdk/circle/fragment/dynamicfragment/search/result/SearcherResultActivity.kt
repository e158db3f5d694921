/*
 * Shows search results for one keyword on two pages: one built with the "dongtai" type and one
 * with "ring". A ViewPager switches between them and a CircleTabView labelled from date is bound
 * to it. createIntent puts the keyword into the launch intent. onCreate copies it into keyWord and
 * the search box, sets up the pager and tabs, then calls initView to wire the search button.
 * Pressing the button refreshes only the page being shown, and only when the trimmed query differs
 * from keyWord.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.search.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import c.p.a.o_2
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.view.CircleTabView
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.util.DisplayUtil

//搜索结果页面
class SearcherResultActivity : BaseActivity() {
    companion object {
        /**
         * The same key is written in createIntent and read in intentKeyWord, so both must keep
         * using it.
         */
        private var intentExtraKey = "intent_keyWord"
        fun createIntent(
            context: Context,keyWord:String
        ): Intent {
            val intent = Intent(context,SearcherResultActivity::class.java)
            intent.putExtra(intentExtraKey,keyWord)

            return intent
        }

    }
    val type_dongtai = "dongtai"
    val type_ring = "ring"
    private var date = arrayListOf<String>()
    private var searchResultFragment = SearchResultFragment()
    /**
     * Built on first access; index 0 is the "dongtai" page and index 1 the "ring" page, in the
     * same order as the labels added to date.
     */
    private val fragmentList by lazy {
        arrayListOf<SearchResultFragment>(
            SearchResultFragment.newInstance(type_dongtai)
            ,SearchResultFragment.newInstance(type_ring) ) }
    private val intentKeyWord by lazy {intent.getStringExtra(intentExtraKey)}
    /**
     * The setter is private, so only onCreate and the search button change it, while other classes
     * can still read it.
     */
    var keyWord = ""
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.searcher_result_activity)
        keyWord = intentKeyWord
        findViewById<EditText>(R.id.et_search).setText(intentKeyWord)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Labels are added in page order because tab i is bound to pager page i.
        date.add("动态")
        date.add("圈子")
        findViewById<ViewPager>(R.id.viewPager).adapter = object : o_2(supportFragmentManager,
            1
        ){
            override fun a(): Int {
                return fragmentList.size
            }

            // The position indexes fragmentList directly, so 1 returns the "ring" fragment.
            override fun c(position: Int): Fragment {
                return fragmentList[position]
            }
        }

        findViewById<CircleTabView>(R.id.circleTabView).setData(date, DisplayUtil.dp2px(this, 20))
        findViewById<CircleTabView>(R.id.circleTabView).bind(findViewById(R.id.viewPager))
        this.initView()


    }
    fun initView(){
        findViewById<TextView>(R.id.btn_search_result).setOnClickListener {
            Log.d("dev", "btn_search")
            val query = findViewById<EditText>(R.id.et_search).text.toString().trim()
            // Example: with keyWord "cat", a box holding " cat " trims to "cat" and nothing is
            // refreshed.
            if(query == keyWord){
                return@setOnClickListener
            }
            keyWord = query
            val pager = findViewById<ViewPager>(R.id.viewPager)
            ((supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}") as? SearchResultFragment)
                ?: fragmentList[pager.currentItem]).refresh()


        }
    }
}
