/*
 * Shows one exercise question, looked up by its index from the hosting ExerciseActivity, which
 * must be the host or the casts fail. initView fills the stem, the option list, the accuracy, the
 * correct answer and the analysis from that question. Tapping an option submits the answer through
 * TestApi2, stores a result code on the shared question object and redraws the list with correct
 * and wrong marks. In result mode, marks and analysis are shown from the start, and onLoadComplete
 * toggles the analysis panel.
 */
package app.elnolix.ui.practice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.api.response.dataOrNull
import app.test.api.TestApi2
import app.test.model.TestQuestion2 as TNQuestionBean
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity
import com.minonix.app.elnolix.ui.practice.view.ManyOptionListView as OptionListView

class QuestionType5Fragment : BaseFragment() {
    companion object {
        private const val ARG_INDEX = "bundle_index";

        /**
         * The index travels in the arguments Bundle, so a recreated fragment still finds its
         * question.
         */
        fun newInstance(index: Int): QuestionType5Fragment {
            val bundle = Bundle().apply {
                putInt(ARG_INDEX, index);
            }
            val fragment = QuestionType5Fragment()
            fragment.arguments = bundle
            return fragment;
        }
    }

    //判断是否展示解析
    private var isShowAnalysis = false;
    //判断是否展示提交结果对错样式
    private var isShowResult = false;

    private val index: Int by lazy {
        // A Bundle without the key gives -1, and missing arguments give 0.
        arguments?.getInt(ARG_INDEX, -1) ?: 0
    }

    override fun lazyLoadData() {
    }

    /**
     * Every call reads the question from the activity again, so it needs the fragment attached.
     */
    private fun fetchQuestionBean(): TNQuestionBean {
        return (requireActivity() as ExerciseActivity).getQuestion(index);
    }

    /**
     *获取答题id
     */
    private fun fetchTestRecordId(): Int {
        return (requireActivity() as ExerciseActivity).getRecordId();
    }

    /**
     *获取答题类型
     */
    private fun fetchType(): ExerciseActivity.Type {
        return (requireActivity() as ExerciseActivity).getExerciseType();
    }

    private fun submitAnswer(answer: String) = loadingProgress.runWithLoading(this) {
        // Redo mode calls submitReform, which takes no trailing 0 argument; every other mode calls
        // submitQuestion.
        if (fetchType() != ExerciseActivity.Type.redo) {
            val result: Double? = TestApi2.submitQuestion(
                fetchTestRecordId(),
                fetchQuestionBean().testId,
                answer,
                0
            ).dataOrNull()
            // A score of 1.0 sets result 1, 0.0 sets 0, and any other value, such as 0.5, sets 2.
            // A null score leaves result unchanged.
            if (result != null) {
                if (result == 1.0)
                    fetchQuestionBean().result = 1
                else if (result == 0.0)
                    fetchQuestionBean().result = 0
                else fetchQuestionBean().result = 2
            }
        } else {
            val result: Double? = TestApi2.submitReform(
                fetchTestRecordId(),
                fetchQuestionBean().testId,
                answer
            ).dataOrNull()
            if (result != null) {
                if (result == 1.0)
                    fetchQuestionBean().result = 1
                else if (result == 0.0)
                    fetchQuestionBean().result = 0
                else fetchQuestionBean().result = 2
            }
        }
        // This runs even when the score was null, so the list is redrawn in result style anyway.
        isShowResult = true;
        requireView().findViewById<OptionListView>(R.id.optionListView).update(isShowResult)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.question_type5_fragment, container, false)
    }

    override fun initView() {
        // Result mode opens the analysis panel and shows marks before any answer is given.
        if (fetchType() == ExerciseActivity.Type.result) {
            isShowAnalysis = true;
            requireView().findViewById<LinearLayout>(R.id.ll_analysis).visibility = View.VISIBLE;
            isShowResult = true;
        }

        requireView().findViewById<TextView>(R.id.tv_content).text =
            fetchQuestionBean().testName;
        // Only the first entry of testOptions is used, both here and for the correct answer. An
        // empty list throws.
        requireView().findViewById<OptionListView>(R.id.optionListView).setData(
            fetchQuestionBean().testOptions[0], isShowResult
        );
        requireView().findViewById<OptionListView>(R.id.optionListView).onClickItem = {
            submitAnswer(it)
        };
        val accuracy = fetchQuestionBean().accuracy
        // The accuracy string is read as a fraction and scaled to a percentage, so "0.5" shows as
        // 50.0％. Null or empty shows 0％, and a non-numeric string throws.
        if (accuracy != null && accuracy.isNotEmpty())
            requireView().findViewById<TextView>(R.id.tv_correct).text =
                "本题正确率：" + accuracy.toDouble() * 100 + "％";
        else
            requireView().findViewById<TextView>(R.id.tv_correct).text =
                "本题正确率：" + 0 + "％";
        requireView().findViewById<TextView>(R.id.tv_true_answer).text =
            fetchQuestionBean().testOptions[0].answer;
        val analysis = fetchQuestionBean().testExplain;
        // Empty analysis hides only the tv_analysis view, and analysis_details keeps its layout
        // text.
        if (analysis == null || analysis.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.GONE;
        } else {
            requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.VISIBLE;
            requireView().findViewById<TextView>(R.id.analysis_details).text = analysis;
        }
    }

    override fun onLoadComplete() {
        // Each call flips the flag, starting from the value initView set, and shows or hides the
        // panel to match.
        isShowAnalysis = !isShowAnalysis;
        if (isShowAnalysis) {
            requireView().findViewById<LinearLayout>(R.id.ll_analysis).visibility = View.VISIBLE;
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_analysis).visibility = View.GONE;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
