/*
 * Runs a paged exercise session in which each question of a list passed in the Intent is shown as
 * its own fragment in a ViewPager. The companion start helpers pack the session type, ids and
 * question list into extras, and the activity reads them lazily. Buttons and dialogs move between
 * pages, toggle a collect mark on the current question, and end the session by saving, submitting
 * or simply closing, depending on the type. Fragments reach shared data through getQuestion,
 * getRecordId and getExerciseType, and are cached by position in fragmentMap. On destroy, two
 * update events are posted.
 */
package com.minonix.app.elnolix.ui.practice.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import app.api.response.dataOrNull
import app.test.api.TestApi2
import app.test.model.TestInfo
import app.test.model.TestQuestion2 as TestQuestionListBean
import app.events2.UpdateEvents
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import com.minonix.app.elnolix.ui.practice.PracticeResultActivity
import app.practice.dialog.AnswerDialog
import app.practice.dialog.SubmitDialog
import app.elnolix.ui.practice.fragment.QuestionType1Fragment
import app.elnolix.ui.practice.fragment.QuestionType2Fragment
import app.elnolix.ui.practice.fragment.QuestionType3Fragment
import app.elnolix.ui.practice.fragment.QuestionType4Fragment
import app.elnolix.ui.practice.fragment.QuestionType5Fragment
import app.elnolix.ui.practice.fragment.QuestionType6Fragment
import com.privelix.view.TitleBarView

class ExerciseActivity : BaseActivity() {

    enum class Type {
        daily, trainOrExam, result, redo, Continue
    }

    /**
     * The Intent extras are read lazily, on first access, because the intent is only available
     * once the activity is running. Missing numeric extras fall back to 0 and a missing name falls
     * back to "".
     */
    private val courseVideoId: Int by lazy { intent.getIntExtra(EXTRA_COURSE_VIDEO_ID, 0) }
    private val name: String by lazy { intent.getStringExtra(EXTRA_NAME) ?: "" }
    private val ctype: Int by lazy { intent.getIntExtra(EXTRA_CTYPE, 0) }
    private val mealId: Int by lazy { intent.getIntExtra(EXTRA_MEAL_ID, 0) }
    private val testRecordId: Int by lazy { intent.getIntExtra(EXTRA_TEST_RECORD_ID, 0) }
    /**
     * There is no fallback here: a missing or wrong question list extra throws on first access, so
     * the activity has to be launched through the companion start helpers.
     */
    private val questionList: ArrayList<TestQuestionListBean> by lazy { intent.getSerializableExtra(EXTRA_QUESTION_LIST) as ArrayList<TestQuestionListBean> }

    /**
     * This maps a pager position to the fragment made for it. The adapter fills it, and the sheet
     * button reads it. A position whose page was never built has no entry.
     */
    private val fragmentMap = HashMap<Int, BaseFragment>()

    /**
     * This cast also throws if the extra is missing. Because finish() and the button handlers read
     * type, every launch has to supply it.
     */
    private val type: Type by lazy { intent.getSerializableExtra(EXTRA_TEST_TYPE) as Type }

    private val exitDialog: SubmitDialog by lazy {
        // The confirm action saves the paper and then closes, rather than submitting it.
        SubmitDialog(this, "温馨提示", "还未完成练习确定退出") {
            savePaper()
        }
    }

    private val submitDialog: SubmitDialog by lazy {
        SubmitDialog(this, "温馨提示", "练习题已做完，是否要提交？") {
            submitPaper()
        }
    }

    /**
     * The server call runs first, and then the question's local state and the icon are set to the
     * requested value. Passing 1 marks the question and passing 0 unmarks it.
     */
    private fun collect(isCollect: Int) = loadingProgress.runWithLoading(this@ExerciseActivity) {
        getCurrentQuestion().apply {
            TestApi2.addCollect(isCollect, testId, mealId).dataOrNull()
            state = isCollect
            updateCollectIcon()
        }
    }

    /**
     * Indexing by the pager's current item means the result always follows whichever page is on
     * screen.
     */
    private fun getCurrentQuestion(): TestQuestionListBean {
        return questionList[findViewById<ViewPager>(R.id.viewPager).currentItem]
    }

    /**
     * Pattern 2 is used here and pattern 1 in submitPaper, so the two paths differ only in that
     * value and in what happens afterwards. super.finish() skips the overridden finish(), which
     * would otherwise just open the exit dialog again.
     */
    private fun savePaper() = loadingProgress.runWithLoading(this@ExerciseActivity) {
        TestApi2.submitTest(testRecordId, pattern = 2, mealId = mealId).dataOrNull()
        super.finish()
    }

    private fun submitPaper() = loadingProgress.runWithLoading(this@ExerciseActivity) {
        // The result screen opens only when dataOrNull yields a value, which is passed to it as
        // its question list. The activity closes in either case.
        TestApi2.submitTest(testRecordId, pattern = 1, mealId = mealId).dataOrNull()?.let {
            PracticeResultActivity.start(
                this@ExerciseActivity,
                testRecordId = testRecordId,
                ctype = ctype,
                name = name,
                questionList = it
            )
        }

        super.finish()
    }

    private fun updateCollectIcon() {
        // A state of 0 counts as not collected, and any other value counts as collected.
        if (getCurrentQuestion().state == 0) {
            findViewById<ImageView>(R.id.btn_collect).setImageResource(R.drawable.icon_like_no)
        } else {
            findViewById<ImageView>(R.id.btn_collect).setImageResource(R.drawable.icon_like)
        }
    }

    /**
     * Question fragments call this with the position they were created for, so the index has to be
     * valid in questionList.
     */
    fun getQuestion(index: Int): TestQuestionListBean {
        return questionList[index]
    }

    fun getRecordId(): Int {
        return testRecordId
    }

    fun getExerciseType(): Type {
        return type
    }

    companion object {
        private const val EXTRA_COURSE_VIDEO_ID = "intent_courseVideoId"
        private const val EXTRA_NAME = "intent_name"
        private const val EXTRA_CTYPE = "intent_ctype"
        private const val EXTRA_MEAL_ID = "intent_mealId"
        private const val EXTRA_TEST_RECORD_ID = "intent_testRecordId"
        private const val EXTRA_QUESTION_LIST = "intent_questionList"
        private const val EXTRA_TEST_TYPE = "intent_testType"

        fun startTrainOrExam(
            context: Context,
            name: String,
            courseVideoId: Int,
            ctype: Int,
            mealId: Int,
            testRecordId: Int,
            questionList: ArrayList<TestQuestionListBean>
        ) {
            // Trainer and exam sessions get the exit and submit confirmations, because finish()
            // and the next button only skip those for result and redo.
            start(
                context,
                name,
                courseVideoId,
                ctype,
                mealId,
                testRecordId,
                questionList,
                Type.trainOrExam
            )
        }


        fun startRedo(
            context: Context,
            name: String,
            ctype: Int,
            mealId: Int,
            testRecordId: Int,
            questionList: ArrayList<TestQuestionListBean>
        ) {
            // Redo sessions pass no course video id.
            start(context, name, 0, ctype, mealId, testRecordId, questionList, Type.redo)
        }

        fun startResult(
            context: Context,
            ctype: Int,
            mealId: Int,
            questionList: ArrayList<TestQuestionListBean>
        ) {
            // The result view has no record id and no name, and it hides the answer-sheet button
            // in onCreate.
            start(context, "", 0, ctype, mealId, 0, questionList, Type.result)
        }

        fun startContinue(
            context: Context,
            name: String,
            courseVideoId: Int,
            ctype: Int,
            mealId: Int,
            testRecordId: Int,
            questionList: ArrayList<TestQuestionListBean>
        ) {
            start(context, name, courseVideoId, ctype, mealId, testRecordId, questionList, Type.Continue)
        }

        fun start(
            context: Context,
            name: String,
            courseVideoId: Int,
            ctype: Int,
            mealId: Int,
            testRecordId: Int,
            questionList: ArrayList<TestQuestionListBean>,
            type: Type
        ) {
            val intent = Intent(context, ExerciseActivity::class.java)
            intent.putExtra(EXTRA_TEST_TYPE, type)
            intent.putExtra(EXTRA_COURSE_VIDEO_ID, courseVideoId)
            intent.putExtra(EXTRA_CTYPE, ctype)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_MEAL_ID, mealId)
            intent.putExtra(EXTRA_TEST_RECORD_ID, testRecordId)
            intent.putExtra(EXTRA_QUESTION_LIST, questionList)
            context.startActivity(intent)
        }

    }

    /**
     * Result and redo sessions close at once. Every other type, including Continue, must confirm
     * through the exit dialog, whose action saves before closing.
     */
    override fun finish() {
        if (type == Type.result || type == Type.redo) { //练习结果
            super.finish()
        } else {
            exitDialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exercise_activity)
        findViewById<TitleBarView>(R.id.titleBarView).apply {

            // Each of the ctype values 4, 5 and 6 selects its own title, and any other value gets
            // the general title.
            val titleText = when (ctype) {
                4 -> "口语练习"
                5 -> "词汇练习"
                6 -> "听力练习"
                else -> "综合练习"
            }

            setTitle(titleText)


        }

        val onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // The position is shown 1-based. For example, position 0 of a 10-question list
                // displays "1" and " / 10". Doing this on every scroll callback also refreshes the
                // collect icon for the page.
                findViewById<TextView>(R.id.index).text = "${position + 1}"
                findViewById<TextView>(R.id.allpage).text = " / ${questionList.size}"
                updateCollectIcon()
            }
        }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(onPageChangeListener)

        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                // Each page's fragment is created once and cached in fragmentMap
                override fun getItem(position: Int): Fragment {
                    // getOrPut returns the cached fragment for a position seen before, so getItem
                    // hands back the same instance on repeat calls.
                    return fragmentMap.getOrPut(position) {
                        when (questionList[position].testType) {
                            TestInfo.typeA() -> {
                                // A typeA question with more than one option uses the same
                                // fragment as typeD. With one option or none, it gets its own
                                // layout.
                                if (getQuestion(position).testOptions.size > 1) {
                                    QuestionType4Fragment.newInstance(position)
                                } else {
                                    QuestionType1Fragment.newInstance(position)
                                }
                            }
                            TestInfo.typeB() -> {
                                QuestionType2Fragment.newInstance(position)
                            }
                            TestInfo.typeC() -> {
                                QuestionType3Fragment.newInstance(position)
                            }
                            TestInfo.typeD() -> {
                                QuestionType4Fragment.newInstance(position)
                            }
                            TestInfo.typeE() -> {
                                QuestionType5Fragment.newInstance(position)
                            }
                            TestInfo.typeF() -> {
                                QuestionType6Fragment.newInstance(position)
                            }
                            else -> {
                                // Any unrecognised test type falls back to the typeE fragment.
                                QuestionType5Fragment.newInstance(position)
                            }
                        }
                    }
                }

                override fun getCount(): Int {
                    return questionList.size
                }
            }

        findViewById<ImageView>(R.id.btn_collect).run {
            setOnClickListener {
                // The button toggles: an uncollected question (state 0) is collected, and any
                // other state is uncollected.
                if (getCurrentQuestion().state == 0) {
                    collect(1)
                } else {
                    collect(0)
                }
            }
        }

        findViewById<LinearLayout>(R.id.btn_up).setOnClickListener {
            // ViewPager clamps out-of-range items, so pressing this on the first page leaves the
            // pager where it is.
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(
                findViewById<ViewPager>(R.id.viewPager).currentItem - 1,
                true
            )
        }

        findViewById<LinearLayout>(R.id.btn_next).setOnClickListener {
            // On the last page, for example index 9 of 10, the button offers submission instead of
            // advancing. In result and redo sessions it does nothing there.
            if (findViewById<ViewPager>(R.id.viewPager).currentItem >= questionList.size - 1) {
                if (type != Type.result && type != Type.redo) {
                    submitDialog.show()
                }
            } else {
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(
                    findViewById<ViewPager>(R.id.viewPager).currentItem + 1,
                    true
                )
            }
        }


        if (type == Type.result) {
            findViewById<LinearLayout>(R.id.btn_sheet).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.btn_sheet).setOnClickListener {
            // The safe call skips positions whose fragment has not been created yet, so a tap
            // before the page is built has no effect.
            fragmentMap[findViewById<ViewPager>(R.id.viewPager).currentItem]?.apply {
                onLoadComplete()
            }
        }

        findViewById<LinearLayout>(R.id.btn_answer).setOnClickListener {
            AnswerDialog(this@ExerciseActivity, questionList) {
                // The dialog reports a question index. Negative values are ignored, and any other
                // value jumps the pager to that page.
                if (it >= 0) {
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(it, true)
                }
            }.show()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both events are posted on every destroy, whatever the session type and whether or not
        // anything changed.
        UpdateEvents.postUpdateCollection()
        UpdateEvents.postUpdateWrong()
    }

}
