/*
 * Opens the Type7 question screen for the row's test page and title on every click, whatever the
 * test's status.
 */
package com.minonix.app.ui.main.learn

import android.view.View
import com.minonix.app.ui.learn.question.QuestionActivity

/** 再测一次 */
class Btn1ClickListener(
    private val binder: PhaseTestItemBinder,
    private val item: PhaseTestListActivity.PhaseTestItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        QuestionActivity.start(binder.activity, QuestionActivity.QuestionType.Type7, item.phaseTest.title, item.phaseTest.testPageId)
    }
}
