/*
 * Shows search results for a keyword passed in the launch intent and lets the user search again
 * from the same screen. createIntent stores the keyword that keyWord reads. onCreate copies it
 * into word and searches at once. loadData sends word to SearchClient, and the result decides
 * whether the list or the empty view is shown.
 */
package com.minonix.app.elnolix.ui.search.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.api.response.dataOrNull
import app.search.SearchClient
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.search_result_activity.*

class SearchResultActivity : BaseActivity() {

    // A missing extra becomes an empty string, and that empty query is still searched when the
    // screen opens.
    private val keyWord:String by lazy {
        intent.getStringExtra(EXTRA_KEY_WORD)?: ""
    }

    private var word:String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result_activity)
        word = keyWord
        et_search.setText(keyWord)

        loadData()
        btn_search.setOnClickListener {

            // Whitespace-only input such as "   " only shows a toast, and the previous results
            // stay on screen.
            if (et_search.text.toString().trim() == "")
                Toast.makeText(this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show()
            else {
                // Stores the untrimmed text, so leading and trailing spaces reach the search.
                word =  et_search.text.toString()
                loadData()
            }
        }
    }

    private fun loadData()= networkStateView.launch(this) {

        val response = SearchClient.instance.search(word)

        val searchResultList = response.dataOrNull()!!

        // Exactly one of the list and the empty view is visible after each load.
        if(searchResultList.size>0){
            (searchResultRecycleView as SearchResultRecycleView).setDate(searchResultList)
            searchResultRecycleView.visibility = View.VISIBLE
            ll_empty.visibility = View.GONE
        }else {
            searchResultRecycleView.visibility = View.GONE
            ll_empty.visibility = View.VISIBLE
        }
    }

    companion object {

        private const val EXTRA_KEY_WORD = "intent_keyWord"

        fun createIntent(context: Context, keyWord:String): Intent {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra(EXTRA_KEY_WORD, keyWord)
            return intent
        }
    }
}
