/*
 * Shows one question from the host activity, its target path as JSON text and its image, above a
 * drawing view the user traces on. Clear resets the drawing, and submit normalizes the drawn
 * points against the view's size, then uploads them with the question's id behind a loading
 * indicator. The question index comes from the arguments set by newInstance.
 */
package app.fifty.path.write

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.response.dataOrNull
import app.fifty.api.FiftyApiService
import app.image.loadUrl
import app.path.filter.PathFilters
import app.ui.base.BaseFragment
import com.google.gson.Gson
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.path.SetPathActivity
import kotlinx.android.synthetic.main.fifty_test_set_path_fragment.*

class SetPathFragment: BaseFragment() {

    // Index of the item this page shows, read from the arguments
    private val indexLazy by lazy {
        // Missing arguments or a missing key fall back to index 0.
        arguments?.getInt(INDEX_ARG_KEY, 0) ?: 0
    }

    companion object Factory {

        private const val INDEX_ARG_KEY = "intent_index"

        fun newInstance(index: Int) =
            SetPathFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX_ARG_KEY, index)
                }
            }

    }
    fun getIndex() = indexLazy

    override fun initView() {
        val pathModel = getPathModel()

        tv_text.text = Gson().toJson(pathModel.path)
        iv_wordHint.loadUrl(pathModel.imageUrl)

        btn_clear.setOnClickListener {
            writeView.reset()
        }

        btn_submit.setOnClickListener {
            submitApi()
        }

    }

    override fun lazyLoadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The cast throws if any activity other than SetPathActivity hosts this fragment.
    private fun getPathModel() = (requireActivity() as SetPathActivity).getQuestion(getIndex())


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.fifty_test_set_path_fragment, container, false)
    }


    private fun submitApi() = loadingProgress.runWithLoading(this) {
        val pathModel = getPathModel()
        val list = writeView.getPathList()
        val json = Gson().toJson(PathFilters.normalize(writeView.width, writeView.height, list))
        // The submitted JSON replaces the target path text, so that text no longer shows the
        // question after a submit.
        tv_text.text = json
        FiftyApiService.uploadCoordinate(pathModel.id, json).dataOrNull()
    }

}
