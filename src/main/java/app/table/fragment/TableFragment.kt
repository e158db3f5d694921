/*
 * Build this fragment with newInstance, because data reads the row back from the arguments that
 * newInstance sets.
 */
package app.table.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fifty.api.model.LearnModels
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.learn.LearnActivity
import kotlinx.android.synthetic.main.fifty_table_fragment.*

/** One row of the kana table: its items in a five-column grid. */
class TableFragment : BaseFragment() {
    companion object {
        private const val DATA_KEY = "intent_data"
        fun newInstance(data: LearnModels.RowInfo): TableFragment =
            TableFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(DATA_KEY, data)
                }
            }
    }

    // The row is read once, on first use in initView. If the arguments or the row are missing, the
    // cast to a non-null type throws.
    private val data by lazy { arguments?.getSerializable(DATA_KEY) as LearnModels.RowInfo }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.fifty_table_fragment, container, false)

    override fun initView() {
        // The clicked item's index is taken in the filtered list, which leaves out disabled items.
        // With items a, b (disabled) and c, clicking c starts LearnActivity at index 1.
        tableView.setData(data.list, 5)
        // A kana opens the learn pages of its row's kana, starting on it.
        tableView.onClickItem = {
            val list = ArrayList(data.list.filterNot { item -> item.isDisabled() })
            startActivity(LearnActivity.newIntent(requireContext(), list, list.indexOf(it)))
        }
    }

    // Nothing is loaded later, because the whole row arrives in the arguments.
    override fun lazyLoadData() {
    }
}
