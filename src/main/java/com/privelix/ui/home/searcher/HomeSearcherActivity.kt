/*
 * Runs the search entry screen. On open it fetches the hot searches and then the user's search
 * history into two lists. Typing and using the keyboard's search action, tapping a list entry, or
 * pressing the search button all open the result screen with the current text. The delete button
 * asks for confirmation, then clears the history on the server and reloads it. Network work runs
 * through networkStateView.launch.
 */
package com.privelix.ui.home.searcher

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.common.UserSession.SessionManager
import app.common.api.data
import com.privelix.R
import com.privelix.data.api.SearchApi
import com.minonix.app.elnolix.ui.search.result.SearchResultActivity
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.home_searcher_activity.*

class HomeSearcherActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeSearcherActivity::class.java))
        }
    }

    private val requestCodeUpdate = 1000
    // Built once and reused. Each delete tap sets the message and positive button again, which
    // replaces the previous listener.
    private val deleteDialog by lazy {
        AlertDialog.Builder(this).setTitle("提示").setNegativeButton("取消", null).create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_searcher_activity)
        initView()
    }

    private fun delete() = networkStateView.launch(this) {
        SearchApi.deleteSearchHistory(SessionManager.userId, "").data()
        // Reloads the history from the server after deleting, so the list shows what the server
        // now holds.
        historyList.setData(SearchApi.searchHistory(SessionManager.userId).data())
    }

    private fun hotsearch() = networkStateView.launch(this) {
        // The calls run one after another, so the history request only starts once the hot list
        // has arrived.
        val hotlist = SearchApi.hotSearch().data()
        hotList.setData(hotlist)
        val historylist = SearchApi.searchHistory(SessionManager.userId).data()
        historyList.setData(historylist)
    }

    fun initView() {
        btn_back.setOnClickListener { finish() }
        // Posting waits until the view is attached before it asks for focus.
        et_search.post { et_search.requestFocus() }

        et_search.onClickSearch { btn_search.callOnClick() }

        // List taps fill in the field first and then reuse the button's handler, so every search
        // goes through one path.
        val searchTag: (String) -> Unit = { text ->
            et_search.setText(text)
            btn_search.callOnClick()
        }

        hotList.setOnItemClick(searchTag)
        historyList.setOnItemClick(searchTag)
        // Sends whatever text the field holds, including an empty string.
        btn_search.setOnClickListener { startActivity(SearchResultActivity.createIntent(this, et_search.text.toString())) }
        btn_delete.setOnClickListener {
            deleteDialog.setMessage("删除所有搜索记录？")
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "删除") { _, _ -> delete() }
            deleteDialog.show()
        }
        hotsearch()
    }

    // Returns true only for the search action, which consumes it. Other actions return false and
    // keep their default handling.
    fun EditText.onClickSearch(click: () -> Unit) {
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                click()
                true
            } else {
                false
            }
        }
    }
}
