/*
 * Sets up a screen with a back button and a vertical list. The list is filled from three fixed
 * strings, and each string becomes one row drawn with the college_video_comments_item layout. The
 * row binder is empty, so every row shows only what that layout holds.
 */
package com.privelix.ui.home.college

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.college_video_activity.*

class CollegeVideoActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CollegeVideoActivity::class.java))
        }
    }

    // Each entry produces exactly one row, so this list's size sets the row count.
    var date = arrayListOf("1", "2", "3")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.college_video_activity)
        btn_back.setOnClickListener { finish() }
        // Turns off nested scrolling so the list does not pass its scroll events to a scrolling
        // parent.
        college_video_RecyclerView.isNestedScrollingEnabled = false
        college_video_RecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        college_video_RecyclerView.adapter = simpleAdapter
        simpleAdapter.submitList(date)

    }

    // This initializer runs when the activity is constructed, so the adapter already exists when
    // onCreate attaches it, even though it is declared below onCreate.
    private val simpleAdapter: SimpleAdapter<String> = SimpleAdapter<String>().addItemType(String::class.java, R.layout.college_video_comments_item) { }

}
