/*
 * Shows the rows of one test type in a vertical list, fetched from FiftyApiService using the
 * typeId that newInstance puts into the arguments. Tapping a row passes its row id to openTest,
 * which fetches that row's test list and either starts TestActivity or shows a toast when the list
 * is empty. Each testComplete event reloads the rows. The RecyclerView gets its adapter, layout
 * manager and divider decoration only in lazyLoadData, which then makes the first load.
 */
package app.test.typelist

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.response.data
import app.util.DensityUtils as DimenUtil
import app.events2.TestCompleteEvents
import app.fifty.api.FiftyApiService
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import kotlinx.android.synthetic.main.fifty_test_list_activity_test_type_fragment.*

class TestTypeFragment : BaseFragment() {

    companion object Factory {
        private const val typeIdKey = "intent_typeId"

        /**
         * Puts typeId into the arguments under typeIdKey so the lazy typeId property can read it
         * back when the fragment is recreated.
         */
        fun newInstance(typeId: Int): TestTypeFragment {
            val fragment = TestTypeFragment()
            val bundle = Bundle().apply {
                putInt(typeIdKey, typeId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    init {
        // Registered in init with the fragment as owner, so the observer exists before any view is
        // created, and each emission reloads the rows.
        TestCompleteEvents.testComplete.observe(this) {
            loadData()
        }
    }

    // Yields 0 when there are no arguments or the key is missing.
    private val typeId: Int by lazy {
        arguments?.getInt(typeIdKey, 0) ?: 0
    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fifty_test_list_activity_test_type_fragment, container, false)
    }

    // The click callback receives an Int row id and passes it straight to openTest.
    private val testTypeListAdapter = TestTypeAdapter {
        openTest(it)
    }



    override fun lazyLoadData() {
        // The list is fully wired before loadData, so setData always has an attached adapter to
        // fill.
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = testTypeListAdapter
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {

    }


    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        private val dividerPaint = Paint().apply {
            color = 0xFFDDDDDD.toInt()
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = 0
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0

            // All edges are reset to 0 first, and only rows before the last get a 1px bottom gap.
            // For example, with 3 items, positions 0 and 1 get bottom = 1 and position 2 gets
            // none.
            val position = parent.getChildAdapterPosition(view)
            if (position < (parent.adapter?.itemCount ?: 0) - 1) {
                outRect.bottom = 1
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)

                // 只绘制卡片之间的分割线，不绘制最后一个卡片下面的线
                if (position < (parent.adapter?.itemCount ?: 0) - 1) {
                    // Fills exactly that 1px gap below the child, inset 16dp from the left and
                    // right edges.
                    c.drawRect(
                        DimenUtil.dpToPx(requireContext(), 16f).toFloat(),
                        child.bottom.toFloat(),
                        parent.width.toFloat() - DimenUtil.dpToPx(
                            requireContext(),
                            16f
                        ).toFloat(),
                        child.bottom.toFloat() + 1,
                        dividerPaint
                    )
                }
            }
        }
    }


    // Runs inside networkStateView.launch, scoped to this fragment, and hands the unwrapped row
    // list straight to the adapter.
    private fun loadData() = networkStateView.launch(this) {
        val data = FiftyApiService.getTestRowInfo(typeId).data()

        testTypeListAdapter.setData(data)
    }

    // Wrapped in loadingProgress.runWithLoading during the fetch. The response's fiftyUserTestId,
    // score and list go to TestActivity.createIntent together with rowId and a true flag.
    private fun openTest(rowId: Int) = loadingProgress.runWithLoading(this) {
        val testData = FiftyApiService.getTestList(rowId).data()
        val score = testData.score
        val list = testData.list

        if (list.isEmpty()) {
            this@TestTypeFragment.showShortToast("暂时没有题目")
        } else {
            startActivity(
                TestActivity.createIntent(
                    requireContext(),
                    testData.fiftyUserTestId,
                    rowId,
                    score,
                    list,
                    true,
                )
            )
        }
    }


}
