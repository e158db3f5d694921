/*
 * newInstance stores the fragment's tab type in its arguments. The list loads on the first lazy
 * load, or whenever refresh is called. Each load reads the keyword from the host activity and asks
 * SearchApi for results of this type. It then hands either the rings list or the posts list to the
 * adapter and shows the empty label when that list is empty. The same type check decides which
 * item fields each row shows.
 */
package app.common.core.ui.circle.dynamicfragment.search.result.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.api.data
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.dynamicfragment.search.result.SearcherResultActivity
import com.renvatec.sdk.circle.fragment.data.api.SearchApi

/** One page of the circle search results: posts ("dongtai") or circles ("ring") for the host's keyword. */
class SearchResultFragment : BaseFragment() {
    companion object {
        private const val typeKey = "type"

        fun newInstance(type: String) = SearchResultFragment().apply {
            arguments = Bundle().apply { putString(typeKey, type) }
        }
    }

    /**
     * Lazy, so the arguments set by newInstance are read only after construction. Without an
     * argument the tab shows posts.
     */
    private val type by lazy { arguments?.getString(typeKey) ?: "dongtai" }

    private val adapter = SimpleAdapter<SearchApi.SearchItem>()
        .addItemType(SearchApi.SearchItem::class.java, R.layout.search_result_fragment_item) { item ->
            findViewById<TextView>(R.id.tv_result_title).text = if (type == "ring") item.ringName else item.stuName
            findViewById<TextView>(R.id.tv_result_content).text = if (type == "ring") item.ringDesc else item.content
        }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.search_result_fragment, container, false)

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.resultList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchResultFragment.adapter
        }
    }

    override fun lazyLoadData() {
        refresh()
    }

    fun refresh() = loadingDialog.launchWithLoading(this) {
        // The cast throws unless the fragment is hosted by a SearcherResultActivity.
        val keyWord = (activity as SearcherResultActivity).keyWord
        val result = SearchApi.search(keyWord, 0, 20, type).data()
        val list = if (type == "ring") result.rings else result.posts
        adapter.submitList(list)
        // view is null once the fragment's view has been destroyed, and the safe call then skips
        // the label.
        view?.findViewById<View>(R.id.tv_result_empty)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }
}
