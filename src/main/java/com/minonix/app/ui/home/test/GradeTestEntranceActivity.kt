/*
 * Collects a student's name, class and training time, then submits them and opens the English
 * test. onCreate sets the layout and wires the click handlers in initViews before loadGradeList
 * fetches grade info. That fetch prefills the name and class and refills the option lists that the
 * selection dialogs read. Dialog choices are stored as gradeId and trainId, which submit sends
 * along with the trimmed name.
 */
package com.minonix.app.ui.home.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R
import com.privelix.ui.home.test.EnglishTestActivity
import app.common.api.dataOrNull
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.core.lib.data.api.MealRepository
import app.profile.model.Grade
import app.dialog.grade.GradeSelectDialog
import kotlinx.android.synthetic.main.grade_test_entrance.*
import kotlinx.coroutines.Job

class GradeTestEntranceActivity : BaseActivity() {

    private var ageId = 0
    private var gradeId = 0
    private var trainId = 0

    private var ageList: ArrayList<Grade> = ArrayList()
    private var gradeList: ArrayList<Grade> = ArrayList()
    private var trainList: ArrayList<Grade> = ArrayList()
    /**
     * Read lazily from the launching intent; it is 0 when the extra is absent.
     */
    val testPeoNum: Int by lazy { intent.getIntExtra(TEST_PEO_NUM_EXTRA, 0) }

    fun initViews() {

        // Placeholder age options 1..10 until the grade info has loaded
        for (let in 1..10) {
            ageList.add(Grade().apply { name = "$let 岁" })
        }
        findViewById<LinearLayout>(R.id.ll_grade_select).setOnClickListener {
            GradeSelectDialog(
                this,
                gradeList,
                "请选择班级"
            ) { sRes: String ->
                findViewById<TextView>(R.id.tv_grade).text = sRes
                // The chosen name is mapped back to its id by the first entry with that name, so
                // duplicate names resolve to the earliest id. If no entry matches, first throws.
                gradeId = gradeList.first { it.name == sRes }.id
            }.show()
        }
        findViewById<LinearLayout>(R.id.ll_time_select).setOnClickListener {
            GradeSelectDialog(
                this,
                trainList,
                "请选择时间"
            ) { sRes: String ->
                findViewById<TextView>(R.id.tv_time).text = sRes
                trainId = trainList.first { it.name == sRes }.id
            }.show()
        }

        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            // Checks run in order (name, then class, then time), and the first empty field shows
            // its toast and stops the submit.
            if (tv_name.text == null || tv_name.text.isEmpty()) {
                showShortToast("请填写姓名")
                return@setOnClickListener
            }
            if (tv_grade.text == null || tv_grade.text.isEmpty()) {
                showShortToast("请先选择年级")
                return@setOnClickListener
            }
            if (tv_time.text == null || tv_time.text.isEmpty()) {
                showShortToast("请先选择培训时间")
                return@setOnClickListener
            }
            submit()
        }
    }

    private fun loadGradeList(): Job {
        return loadingDialog.launchWithLoading(this) {
            val data = MealRepository.gradeInfo().dataOrNull()
            // The form is prefilled only when className is non-empty. gradeId takes the id of the
            // last grade whose name equals className, so a prefilled class can be submitted
            // without opening the class dialog.
            if (data?.className?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_grade).text = data.className!!
                findViewById<EditText>(R.id.tv_name).setText(data.studentName)
                if (data!!.grades.size > 0) {
                    for (item in data.grades) {
                        if(item.name.equals(data.className)) {
                            gradeId = item.id
                        }
                    }
                }
            }
            // All three lists are cleared before refilling. If the request yields no data, they
            // stay empty, and this also drops the placeholder ages.
            ageList.clear()
            gradeList.clear()
            trainList.clear()
            if (data != null && data.ages.size > 0) {
                ageList.addAll(data.ages)
            }
            if (data != null && data.grades.size > 0) {
                gradeList.addAll(data.grades)
            }
            if (data != null && data.trains.size > 0) {
                trainList.addAll(data.trains)
            }

        }
    }

    private fun submit(): Job {
        return loadingDialog.launchWithLoading(this) {
            val submitData =
                MealRepository.submit(
                    findViewById<EditText>(R.id.tv_name).text.trim().toString(),
                    gradeId,
                    trainId
                ).dataOrNull()
            // The screen closes before the result is checked, so it closes even when submit
            // returns no data and no test starts.
            finish()
            if (submitData != null) {
                EnglishTestActivity.start(this, testPeoNum, submitData.testId)
            }
        }
    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.grade_test_entrance)
        initViews()
        // The lists load after the handlers are wired. A dialog opened before loading finishes
        // shows whatever the lists hold at that moment.
        loadGradeList()
    }

    companion object {

        private const val TEST_PEO_NUM_EXTRA = "initen_testPeoNum"

        /**
         * Puts testPeoNum into the intent under TEST_PEO_NUM_EXTRA, where testPeoNum reads it
         * back.
         */
        fun start(context: Context, testPeoNum: Int) {
            val intent = Intent(context, GradeTestEntranceActivity::class.java)
            intent.putExtra(TEST_PEO_NUM_EXTRA, testPeoNum)
            context.startActivity(intent)
        }
    }
}
