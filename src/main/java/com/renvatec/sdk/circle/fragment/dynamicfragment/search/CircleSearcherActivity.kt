/*
 * Provides a search screen where a keyword can come from typing, from the keyboard's search key or
 * from tapping a hot or history keyword. All three paths end in the search button's click handler,
 * which trims and validates the text before opening the result screen. On creation, and again
 * after history is deleted, one request loads both keyword lists. Deleting history needs
 * confirmation through a shared dialog.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.search

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.data.api.SearchApi
import com.minonix.app.ui.circle.fragment.dynamicfragment.search.result.SearcherResultActivity
import com.renvatec.sdk.circle.fragment.dynamicfragment.search.view.KeyWordListView
import app.common.api.data
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView

class CircleSearcherActivity : BaseActivity() {


    /**
     * Request code passed when the result screen is opened for a result.
     */
    private val requestCodeUpdate = 1000

    /**
     * The dialog is built once. Its message and positive button are reset before each show.
     */
    private val deleteDialog by lazy {
        AlertDialog.Builder(this).setTitle("提示").setNegativeButton("取消", null).create()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CircleSearcherActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_searcher_activity)
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Posting defers the focus request until the field has been attached.
        findViewById<EditText>(R.id.et_search).post {
            findViewById<EditText>(R.id.et_search).requestFocus()
        }
        // The keyboard's search key reuses the button handler, so both paths share the same
        // empty-input check.
        findViewById<EditText>(R.id.et_search).onClickSearch {
            findViewById<TextView>(R.id.btn_search).callOnClick()
        }
        // Tapping a keyword fills the field first, so the button handler reads the tapped word.
        val searchKeyWord: (String) -> Unit = {
            findViewById<EditText>(R.id.et_search).setText(it)
            findViewById<TextView>(R.id.btn_search).callOnClick()
        }
        findViewById<KeyWordListView>(R.id.hotList).setOnItemClick(searchKeyWord)
        findViewById<KeyWordListView>(R.id.historyList).setOnItemClick(searchKeyWord)
        findViewById<TextView>(R.id.btn_search).setOnClickListener {
            val keyWord =
                findViewById<EditText>(R.id.et_search).text.toString().trim()
            // Input that is empty or only whitespace is ignored, so a field holding "  " opens
            // nothing.
            if (keyWord.isEmpty()) return@setOnClickListener
            startActivityForResult(
                SearcherResultActivity.createIntent(this, keyWord),
                requestCodeUpdate
            )
        }
        findViewById<ImageView>(R.id.btn_delete).setOnClickListener {
            deleteDialog.setMessage("删除所有搜索记录？")
            deleteDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "删除"
            ) { _, _ -> delete() }
            deleteDialog.show()
        }
        loadKeyWords()
    }

    /**
     * The extension is declared inside the activity, so only this class can call it.
     */
    fun EditText.onClickSearch(click: () -> Unit) {
        setOnEditorActionListener(EditorActionListener(click))
    }

    private class EditorActionListener(private val click: () -> Unit) :
        TextView.OnEditorActionListener {
        /**
         * Returning true consumes the search action. Any other IME action returns false and gets
         * the default handling.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                click()
                return true
            }
            return false
        }
    }

    /**
     * The reload sits in the same launched block after the delete call, so the lists are refetched
     * only after the delete has returned.
     */
    private fun delete() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this@CircleSearcherActivity) {
        SearchApi.deleteSearchHistory().data()
        loadKeyWords()
    }

    /**
     * A single response fills both lists, hot keywords and history.
     */
    private fun loadKeyWords() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this@CircleSearcherActivity) {
        val searchKey = SearchApi.searchKeyWords().data()
        findViewById<KeyWordListView>(R.id.hotList).setData(searchKey.hotKeyWords())
        findViewById<KeyWordListView>(R.id.historyList).setData(searchKey.historyKeyWords())
    }
}
