/*
 * Runs a test built from a list of questions passed in the launching Intent, showing one fragment
 * per question in a ViewPager. The pager grows step by step: appendQuestions adds fragments, and
 * each successful answer upload adds more before the adapter is refreshed. Question fragments call
 * submitTextAnswer or submitFileAnswer. The upload runs in a coroutine, then plays a sound, runs
 * the caller's callback and may open the grade screen. A failed upload shows a non-cancelable
 * dialog that offers a retry or closes the activity.
 */
package com.minonix.app.elnolix.ui.fifty.test

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.grade.TestGradeActivity
import retrofit2.await
import androidx.fragment.app.FragmentPagerAdapter
import kotlinx.coroutines.launch
import app.events2.TestCompleteEvents
import app.fifty.api.FiftyApiService
import app.fifty.api.model.FiftyQuestion
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import app.ui.fifty.AudioPlayer
import app.fifty.test.fragment.BaseTestFragment
import kotlinx.android.synthetic.main.fifty_test_activity.*
import java.io.File

class TestActivity : BaseActivity() {

    companion object {

        private const val INTENT_DATA_KEY = "intent_data"
        private const val INTENT_USER_TEST_ID_KEY = "intent_fiftyUserTestId"
        private const val INTENT_ROW_ID_KEY = "intent_rowId"
        private const val INTENT_IS_RIGHT_SCORE_KEY = "intent_isRightScore"
        private const val INTENT_IS_ANSWER_KEY = "intent_isAnswer"

        fun createIntent(
            context: Context,
            fiftyUserTestId: Int,
            rowId: Int,
            isRightScore: Float,
            data: ArrayList<FiftyQuestion>,
            isAnswer: Boolean
        ) = Intent(context, TestActivity::class.java).apply {
            putExtra(INTENT_DATA_KEY, data)
            putExtra(INTENT_USER_TEST_ID_KEY, fiftyUserTestId)
            putExtra(INTENT_ROW_ID_KEY, rowId)
            putExtra(INTENT_IS_RIGHT_SCORE_KEY, isRightScore)
            putExtra(INTENT_IS_ANSWER_KEY, isAnswer)
        }

    }

    /**
     * Each value is read once from the extras set by createIntent; missing numbers fall back to 0
     * and isAnswer to false.
     */
    private val questions by lazy { intent.getSerializableExtra(INTENT_DATA_KEY) as ArrayList<FiftyQuestion> }
    private val userTestId by lazy { intent.getIntExtra(INTENT_USER_TEST_ID_KEY, 0) }
    private val rowId by lazy { intent.getIntExtra(INTENT_ROW_ID_KEY, 0) }
    private val isRightScore by lazy { intent.getFloatExtra(INTENT_IS_RIGHT_SCORE_KEY, 0f) }
    private val isAnswer by lazy { intent.getBooleanExtra(INTENT_IS_ANSWER_KEY, false) }

    /**
     * The index of a fragment here matches the index of its question, and the adapter reads this
     * list directly, so it must be refreshed after each append.
     */
    private val fragmentList = ArrayList<BaseFragment>()
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        // The pager page counter and title are refreshed here, using the page at position. For
        // example, position 2 of 10 questions shows "3/10", and types 1 and 3 get the same title.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            btn_right.text = "${position + 1}/${questions.size}"
            titleBarView.setTitle(
                when (getQuestion(position).type) {
                    1 -> "选择题"
                    2 -> "听写题"
                    3 -> "选择题"
                    else -> "测试题"
                }
            )
        }

        override fun onPageSelected(position: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * A single dialog is built once and reused; both the exit button and cancelling it close the
     * activity.
     */
    private val submitErrorDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("数据保存失败")
            .setNegativeButton("退出") { dialog, which ->
                finish()
            }.setOnCancelListener {
                finish()
            }.setCancelable(false)
            .create()
    }

    /**
     * Adds the question at index fragmentList.size, then keeps going while the added question has
     * hasMore set. For hasMore values [true, true, false, false], a first call adds pages 0, 1 and
     * 2, and the next call adds page 3.
     */
    private fun appendQuestions() {
        questions.getOrNull(fragmentList.size)?.let {
            fragmentList.add(BaseTestFragment.createFragment(it.type, fragmentList.size))
            if (it.hasMore) {
                appendQuestions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_test_activity)
        setLightStatusBar(false)
        titleBarView.setTitle("测试题")
        btn_right.text = "0/0"

        appendQuestions()

        viewPager.addOnPageChangeListener(onPageChangeListener)
        // With this behavior only the visible page's fragment is resumed.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): BaseFragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
        }

        // Jumps to the last added page without animation, then checks whether the grade screen can
        // open at once.
        if (isAnswer) {
            viewPager.setCurrentItem(fragmentList.size - 1, false)
            navigateToGradeIfFinished()
        }

    }

    /**
     * Moving past the last page does not scroll; it only triggers the grade check instead.
     */
    fun goToNextPage() {
        val position = viewPager.currentItem + 1
        if (position < fragmentList.size) {
            viewPager.setCurrentItem(position, true)
        } else {
            navigateToGradeIfFinished()
        }
    }

    /**
     * Opens grading only when isAnswer is set and every question has hasMore set. The isFinishing
     * check stops a second queued post from launching it again after finish().
     */
    private fun navigateToGradeIfFinished() {
        if (!isAnswer) return
        if (questions.any { !it.hasMore }) return
        viewPager.post {
            if (isFinishing) return@post
            TestCompleteEvents.postTestComplete()
            startActivity(
                TestGradeActivity.createIntent(this, userTestId, rowId, true)
            )
            finish()
        }
    }

    private fun playRightSound() {
        AudioPlayer.play(AudioPlayer.getRawUri(R.raw.fifty_test_sound_0))
        vibrate()
    }

    private fun playWrongSound() {
        AudioPlayer.play(AudioPlayer.getRawUri(R.raw.fifty_test_sound_1))
    }

    /**
     * Text answers are sent with no file.
     */
    fun submitTextAnswer(
        testId: Int,
        answerUser: String,
        isTrue: Boolean,
        success: () -> Unit
    ) = submitAnswerAndNotify(testId, answerUser, null, isTrue, success)

    /**
     * File answers are sent with an empty answer text.
     */
    fun submitFileAnswer(
        testId: Int,
        file: File,
        isTrue: Boolean,
        success: () -> Unit
    ) = submitAnswerAndNotify(testId, "", file, isTrue, success)

    fun getQuestion(index: Int): FiftyQuestion = questions[index]

    private fun submitAnswerAndNotify(
        testId: Int,
        answerUser: String,
        file: File?,
        isTrue: Boolean,
        success: () -> Unit
    ) {
        // Questions are appended and the adapter refreshed before success() runs, so the callback
        // sees the grown pager.
        submitAnswer(
            testId = testId,
            answerUser = answerUser,
            file = file,
            isTrue = isTrue,
            complete = { isSuccess ->
                if (isSuccess) {
                    if (isTrue) playRightSound() else playWrongSound()
                    appendQuestions()
                    viewPager.adapter?.notifyDataSetChanged()
                    success()
                    navigateToGradeIfFinished()
                } else {
                    // Offer to send the same answer again
                    submitErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "重试") { _, _ ->
                        submitAnswerAndNotify(testId, answerUser, file, isTrue, success)
                    }
                    submitErrorDialog.show()
                }
            }
        )
    }

    /**
     * Vibrates for 100 ms, using VibrationEffect on API 26 and up and the older call below that.
     */
    private fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).run {
            if (hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrate(100)
                }
            }
        }
    }

    /**
     * await suspends until the response arrives, and any exception it throws, including an HTTP
     * error status, is passed on as complete(false).
     */
    private fun submitAnswer(
        testId: Int,
        answerUser: String,
        file: File?,
        isTrue: Boolean,
        complete: (isSuccess: Boolean) -> Unit
    ) = launch {
        try {
            FiftyApiService.uploadAnswer(userTestId, testId, answerUser, isTrue, file).await()
            complete(true)
        } catch (e: Exception) {
            e.printStackTrace()
            complete(false)
        }
    }

    /**
     * Returns the score given by the launcher, or 0 if none was passed.
     */
    fun getRightScore() = isRightScore

}
