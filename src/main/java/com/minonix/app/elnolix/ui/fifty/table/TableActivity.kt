/*
 * Shows tabbed tables for one type. launch passes the type id and name as Intent extras. onCreate
 * titles the screen and binds tabView to the pager. loadData then fetches the rows for typeId
 * inside networkStateView.launch, and showTabs builds one TableFragment per row.
 */
package com.minonix.app.elnolix.ui.fifty.table

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import app.api.response.dataOrNull
import app.fifty.api.FiftyApiService
import app.fifty.api.model.LearnModels
import app.table.fragment.TableFragment
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.fifty_table_activity.*

/**
 * 图表
 */
class TableActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_table_activity)
        setLightStatusBar(false)
        titleBarView.setTitle(typeName)
        tabView.bind(viewPager)
        loadData()
    }

    // dataOrNull()!! throws when the response has no data, so showTabs runs only with a fetched
    // list.
    private fun loadData() = networkStateView.launch(this) {
        val list = FiftyApiService.getRowInfo(typeId).dataOrNull()!!
        showTabs(list)
    }

    // Titles and fragments are filled in the same order, so tab i labels page i.
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
    private fun showTabs(typeData: List<LearnModels.RowInfo>) {
        val fragmentList = ArrayList<TableFragment>()
        val titleList = ArrayList<String>()
        typeData.forEach {
            titleList.add(it.name)
            fragmentList.add(TableFragment.newInstance(it))
        }
        tabView.setData(titleList)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): TableFragment {
                return fragmentList[position]
            }
        }
    }

    companion object {

        private const val TYPE_ID_EXTRA_KEY = "intent_typeId"
        private const val TYPE_NAME_EXTRA_KEY = "intent_typeName"

        fun launch(context: Context, typeId: Int, typeName: String) {
            context.startActivity(Intent(context, TableActivity::class.java).apply {
                putExtra(TYPE_ID_EXTRA_KEY, typeId)
                putExtra(TYPE_NAME_EXTRA_KEY, typeName)
            })
        }

    }

    // Falls back to 0 when the extra is missing, and typeName below falls back to an empty string.
    private val typeId: Int by lazy {
        intent.getIntExtra(TYPE_ID_EXTRA_KEY, 0)
    }

    private val typeName: String by lazy {
        intent.getStringExtra(TYPE_NAME_EXTRA_KEY) ?: ""
    }

}
