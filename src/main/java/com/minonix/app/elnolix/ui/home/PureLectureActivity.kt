/*
 * Builds the grammar-lecture screen. Meal summaries are loaded in the network state view's launch
 * block and passed to the recycler view, and an empty view shows when the list has no items.
 */
package com.minonix.app.elnolix.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.minonix.app.R
import kotlinx.android.synthetic.main.pure_lecture_activity.*
import app.network.content.ContentServiceImpl
import app.api.response.dataOrNull
import app.ui.base.BaseActivity

/**
 * 语法课
 */
class PureLectureActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PureLectureActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pure_lecture_activity)
        titleBarView.setTitle("语法课")
        networkStateView.launch(this) { loadDate()}
    }

    private suspend fun loadDate() {
        // The request uses the fixed argument "1", and the result is taken as non-null here; the
        // same list drives both the empty view and the recycler.
        val data = ContentServiceImpl.getMealSummaries("1").dataOrNull()!!
        if (data.isEmpty()){
            empty.visibility = View.VISIBLE
        }else{
            empty.visibility = View.GONE
        }
        purelecturerecyclerView.setDate(data)
    }
}
