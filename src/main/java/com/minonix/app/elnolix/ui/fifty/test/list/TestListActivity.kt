/*
 * Builds one tab and one TestTypeFragment page for each type the API returns, both in the same
 * order, so tab i always names page i.
 */
package com.minonix.app.elnolix.ui.fifty.test.list

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import app.api.response.data
import app.fifty.api.FiftyApiService
import app.test.typelist.TestTypeFragment
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.fifty_test_list_activity.*

/**
 * 测试：每个类型一页，页内列出该类型可测试的行。
 */
class TestListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_test_list_activity)
        // The tab view is bound to the pager before any page exists; the adapter is set later,
        // once the load finishes.
        tabView.bind(viewPager)
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val types = FiftyApiService.getTypeInfo().data()
        val fragmentList = types.map { TestTypeFragment.newInstance(it.typeId) }
        tabView.setData(types.map { it.name })
        // Only the shown page's fragment is resumed, and the others stop at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragmentList.size

            override fun getItem(position: Int): TestTypeFragment = fragmentList[position]
        }
    }
}
