/*
 * Acts on the row's test status: 0 and 1 open the Type7 question screen for its test page, 2 shows
 * the score in a short toast, and any other status does nothing.
 */
package com.minonix.app.ui.main.learn

import android.view.View
import app.toast.showShortToast
import com.minonix.app.ui.learn.question.QuestionActivity

/** 去做题 / 测试结果 */
class Btn2ClickListener(
    private val binder: PhaseTestItemBinder,
    private val item: PhaseTestListActivity.PhaseTestItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (item.phaseTest.status) {
            0, 1 -> QuestionActivity.start(binder.activity, QuestionActivity.QuestionType.Type7, item.phaseTest.title, item.phaseTest.testPageId)
            2 -> binder.activity.showShortToast("得分 ${item.phaseTest.score}")
        }
    }
}
