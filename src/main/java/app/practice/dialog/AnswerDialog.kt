/*
 * Bottom sheet that lists questions in an AnswerRecycleView, headed by counts of correct,
 * incorrect and undone answers tallied from each question's result code. Tapping an item reports
 * its index through onclick and closes the sheet.
 */
package app.practice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import app.test.model.TestQuestion2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.view.AnswerRecycleView
import java.util.ArrayList

class AnswerDialog(context: Context, questionList: ArrayList<TestQuestion2>,onclick:(index:Int) -> Unit) : BottomSheetDialog(context,R.style.BottomSheetDialog) {

    private val answerView : TextView
    private val answerIncorrectlyView : TextView
    private val noDoView : TextView
    private val answerRecycleView:AnswerRecycleView
    /**
     * These counters are filled only during init. A result other than 0, 1 or 2 lands in none of
     * them, so the three can sum to less than the list size.
     */
    var undoneCount = 0
    var correctCount = 0
    var incorrectCount = 0

    init {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.answer_dialog, null)
        setContentView(dialogView)
        answerView = dialogView.findViewById(R.id.answer)
        answerIncorrectlyView = dialogView.findViewById(R.id.answer_incorrectly)
        noDoView = dialogView.findViewById(R.id.no_do)
        answerRecycleView = dialogView.findViewById(R.id.answerRecycleView)
        answerRecycleView.setDate(questionList)
        // The tapped index is forwarded before dismissing, so onclick runs while the sheet is
        // still showing.
        answerRecycleView.onClickItem = {
            onclick(it)
            dismiss()
        }
        // 统计答题结果：0 答错，1 答对，2 未做
        questionList.forEach { q->
            when(q.result){
                0->incorrectCount++
                1->correctCount++
                2->undoneCount++
            }
        }
        answerView.text = "答对（$correctCount）"
        answerIncorrectlyView.text = "答错（$incorrectCount）"
        noDoView.text = "未做（$undoneCount）"
    }


}
