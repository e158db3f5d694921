/*
 * Lets the user pick an age, a grade and a training time, then submits them to start an English
 * test. onCreate builds the layout and a local age list, then getGradeList loads all three option
 * lists from the server and may preset the grade. Each selection dialog writes its chosen id into
 * ageId, gradeId or trainId, and submit sends these ids. The confirm button calls submit only when
 * all three TextViews show text; afterwards the screen closes and, if the server returned data,
 * EnglishTestActivity opens with its testId.
 */
package com.privelix.ui.home.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.privelix.R
import com.privelix.api.await
import com.privelix.api.mine.GradeListBean
import com.privelix.api.test.TestApi
import com.privelix.coroutine.launchRequest
import com.privelix.ui.BaseActivity
import com.privelix.ui.widget.dialog.select.SelectDialog
import com.privelix.utils.ToastUtils

/**
 * 测评入口：选择年龄、年级和培训时间后开始测试
 */
class GradeTestEntranceActivity : BaseActivity() {

    /**
     * Selected ids start at 0 and keep that value until a dialog callback or the grade preset sets
     * them.
     */
    private var ageId = 0
    private var gradeId = 0
    private var trainId = 0
    private var agelist = ArrayList<GradeListBean>()
    private var gradelist = ArrayList<GradeListBean>()
    private var trainList = ArrayList<GradeListBean>()
    /**
     * Falls back to 0 when the launching intent lacks the extra; it is only read when submit opens
     * the next screen.
     */
    val testPeoNum by lazy {
        intent.getIntExtra(EXTRA_TEST_PEO_NUM, 0)
    }

    companion object {
        const val EXTRA_TEST_PEO_NUM = "initen_testPeoNum"

        fun start(context: Context, testPeoNum: Int) {
            val intent = Intent(context, GradeTestEntranceActivity::class.java)
            intent.putExtra(EXTRA_TEST_PEO_NUM, testPeoNum)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.grade_test_entrance)
        initView()
        getGradeList()
    }

    fun initView() {
        // Ten local entries, "1 岁" to "10 岁", fill the age dialog until the server reply arrives;
        // getGradeList clears and replaces them.
        for (i in 1..10) {
            val bean = GradeListBean()
            bean.name = "$i 岁"
            agelist.add(bean)
        }
        findViewById<LinearLayout>(R.id.ll_name_select).setOnClickListener {
            SelectDialog(
                this@GradeTestEntranceActivity,
                agelist,
                "请选择年龄",
                "1"
            ) { id, content ->
                findViewById<TextView>(R.id.tv_age).text = content
                ageId = id
            }.show()
        }

        findViewById<LinearLayout>(R.id.ll_grade_select).setOnClickListener {
            SelectDialog(
                this@GradeTestEntranceActivity,
                gradelist,
                "请选择班级",
                "0"
            ) { id, content ->
                findViewById<TextView>(R.id.tv_grade).text = content
                gradeId = id
            }.show()
        }

        findViewById<LinearLayout>(R.id.ll_time_select).setOnClickListener {
            SelectDialog(
                this@GradeTestEntranceActivity,
                trainList,
                "请选择时间",
                "1"
            ) { id, content ->
                findViewById<TextView>(R.id.tv_time).text = content
                trainId = id
            }.show()
        }

        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            val age = findViewById<TextView>(R.id.tv_age).text
            // Validation checks the shown text, not the ids, so a grade preset by getGradeList
            // passes without opening the grade dialog.
            if (age.isNullOrEmpty()) {
                ToastUtils.show(this@GradeTestEntranceActivity, "请先选择年龄")
                return@setOnClickListener
            }
            val grade = findViewById<TextView>(R.id.tv_grade).text
            if (grade.isNullOrEmpty()) {
                ToastUtils.show(this@GradeTestEntranceActivity, "请先选择年级")
                return@setOnClickListener
            }
            val time = findViewById<TextView>(R.id.tv_time).text
            if (time.isNullOrEmpty()) {
                ToastUtils.show(this@GradeTestEntranceActivity, "请先选择培训时间")
                return@setOnClickListener
            }

            submit()
        }
    }

    private fun getGradeList() = launchRequest(requestScope(), this@GradeTestEntranceActivity) {
        val bean =
            await(
                TestApi.gradeTestInfo()
            )!!
        // Both the response and gradeName are force-unwrapped, so a null either way throws before
        // any list is replaced.
        val grade = bean.gradeName!!
        if (grade.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_grade).text =
                grade
            // 按当前年级名称找到对应的年级 id
            if (bean.gradeList.size > 0) {
                // There is no break, so when several entries share the name the last one's id
                // wins; with no match gradeId keeps its earlier value.
                for (n in bean.gradeList) {
                    if (n.name == grade) {
                        gradeId = n.id
                    }
                }
            }
        }

        // All three lists are cleared before refilling, so an empty server list leaves that dialog
        // empty, including the local age entries.
        agelist.clear()
        gradelist.clear()
        trainList.clear()
        if (bean.ageList.size > 0) {
            agelist.addAll(bean.ageList)
        }
        if (bean.gradeList.size > 0) {
            gradelist.addAll(bean.gradeList)
        }
        if (bean.trainList.size > 0) {
            trainList.addAll(bean.trainList)
        }
    }

    private fun submit() = launchRequest(requestScope(), this@GradeTestEntranceActivity) {
        val data = await(
            TestApi.submitGradeTest(
                ageId,
                gradeId,
                trainId
            )
        )
        // finish runs whatever the reply, so a null result only closes the screen without starting
        // the test.
        finish()
        data?.let {
            EnglishTestActivity.start(this@GradeTestEntranceActivity, testPeoNum, data.testId)
        }
    }
}
