/*
 * Shows one multiple-choice test question with four options, A to D, as either the word as text or
 * a play button for audio built from that word. initView fills the views from the question that
 * BaseTestFragment supplies. Tapping an option submits through submitAnswer, and only the success
 * callback stores the user answer, restyles all options and shows the next button. A broadcast
 * receiver, registered between onAttach and onDetach, swaps the play button image as the play
 * state changes. lazyLoadData starts the audio by itself when the play button is shown.
 */
package app.fifty.test.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.ui.fifty.AudioPlayer
import app.zip.AudioUrlHelper
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.type.TestOptionView

class AudioTestFragment : BaseTestFragment() {

    /**
     * Stays empty until initView handles a question whose type is not 1. The broadcast reads it
     * through the lambda below, so the value at callback time is the one used.
     */
    private var audioUrl = ""
    private val audioPlayBroadcast = AudioPlayer.AudioPlayBroadcast { audioUrl }.apply {
        // State 2 loads the animated drawable into the play button through Glide, states 0 and 3
        // restore the static image, and any other state leaves it unchanged. The view lookup is
        // null-safe because a state change can arrive when no view exists.
        setPlayStateListener {
            when (it) {
                2 -> {
                    this@AudioTestFragment.view?.findViewById<ImageView>(R.id.btn_play)?.let { imageView ->
                        Glide.with(this@AudioTestFragment)
                            .load(R.drawable.fifty_learn_fragment_word_view_play_anim)
                            .into(imageView)
                    }
                }
                0, 3 -> this@AudioTestFragment.view?.findViewById<ImageView>(
                    R.id.btn_play
                )?.setImageResource(R.drawable.fifty_learn_fragment_word_view_play)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister in onDetach, so the receiver is registered only while the
        // fragment is attached.
        audioPlayBroadcast.register(context)
    }

    override fun onDetach() {
        super.onDetach()
        audioPlayBroadcast.unregister(context)
    }

    /**
     * Both branches pass the answers to all four options, and each option decides its own look
     * from those values.
     */
    private fun applyAnswerStyles() {
        val question = question
        val correctAnswer = question.getCorrectAnswer()
        val userAnswer = question.getUserAnswer()
        // Equal answers give every option the correct style. Otherwise each option gets both the
        // correct and the user answer.
        if (correctAnswer == userAnswer) {
            requireView().findViewById<TestOptionView>(R.id.testOptionView1)
                .setAnswerTrueStyle(userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView2)
                .setAnswerTrueStyle(userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView3)
                .setAnswerTrueStyle(userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView4)
                .setAnswerTrueStyle(userAnswer)
        } else {
            requireView().findViewById<TestOptionView>(R.id.testOptionView1)
                .setAnswerFalseStyle(correctAnswer, userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView2)
                .setAnswerFalseStyle(correctAnswer, userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView3)
                .setAnswerFalseStyle(correctAnswer, userAnswer)
            requireView().findViewById<TestOptionView>(R.id.testOptionView4)
                .setAnswerFalseStyle(correctAnswer, userAnswer)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops any playback while the page is paused.
        AudioPlayer.stop()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?) =
        inflater.inflate(R.layout.fifty_test_type_1_fragment, container, false)

    override fun initView() {
        // The title is numbered from one: index 0 with title "X" shows "1.X".
        val question = question
        //如果是听力一：显示文字，否则显示音频
        requireView().findViewById<TextView>(R.id.tv_title).text =
            "${index + 1}.${question.getTitle()}"

        // Type 1 shows the word and hides the play button. Every other type hides the word and
        // builds the audio URL from that same word.
        if (question.getType() == 1) {
            requireView().findViewById<ImageView>(R.id.btn_play).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_word).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_word).text = question.getWord()
        } else {
            audioUrl = AudioUrlHelper.buildAudioUrl(question.getWord())
            requireView().findViewById<LinearLayout>(R.id.ll_word).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_play).setOnClickListener {

                // Plays whatever audioUrl holds at the moment of the tap.
                AudioPlayer.play(audioUrl)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener {
            goToNextQuestion()
        }
        // The values "1" to "4" are what getAnswer returns in the click handler, compared as
        // strings with the question's correct answer.
        requireView().findViewById<TestOptionView>(R.id.testOptionView1).setAnswer("1")
        requireView().findViewById<TestOptionView>(R.id.testOptionView1).setSeq("A")
        requireView().findViewById<TestOptionView>(R.id.testOptionView1).setText(question.getOption1())

        requireView().findViewById<TestOptionView>(R.id.testOptionView2).setAnswer("2")
        requireView().findViewById<TestOptionView>(R.id.testOptionView2).setSeq("B")
        requireView().findViewById<TestOptionView>(R.id.testOptionView2).setText(question.getOption2())

        requireView().findViewById<TestOptionView>(R.id.testOptionView3)
            .setAnswer("3")
        requireView().findViewById<TestOptionView>(R.id.testOptionView3).setSeq("C")
        requireView().findViewById<TestOptionView>(R.id.testOptionView3).setText(question.getOption3())

        requireView().findViewById<TestOptionView>(R.id.testOptionView4)
            .setAnswer("4")
        requireView().findViewById<TestOptionView>(R.id.testOptionView4).setSeq("D")
        requireView().findViewById<TestOptionView>(R.id.testOptionView4).setText(question.getOption4())

        // Taps are ignored once the question is answered. The answer is recorded only inside the
        // success callback, so if success is never invoked, the question stays unanswered and can
        // be tapped again.
        val onClick: (View) -> Unit = {
            if (!question.isAnswered()) {
                val answer = (it as TestOptionView).getAnswer()
                val isTrue = question.getCorrectAnswer() == answer
                submitAnswer(answer, isTrue) {
                    question.setUserAnswer(answer)
                    applyAnswerStyles()
                    requireView().findViewById<TextView>(R.id.btn_next).visibility = View.VISIBLE
                }
            }
        }
        requireView().findViewById<TestOptionView>(R.id.testOptionView1)
            .setOnClickListener(onClick)
        requireView().findViewById<TestOptionView>(R.id.testOptionView2)
            .setOnClickListener(onClick)
        requireView().findViewById<TestOptionView>(R.id.testOptionView3)
            .setOnClickListener(onClick)
        requireView().findViewById<TestOptionView>(R.id.testOptionView4)
            .setOnClickListener(onClick)

        // Restores the answered state when the view is rebuilt. INVISIBLE keeps the button's
        // layout space while it is hidden.
        if (question.isAnswered()) {
            applyAnswerStyles()
            requireView().findViewById<TextView>(R.id.btn_next).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.btn_next).visibility = View.INVISIBLE
        }
    }

    override fun lazyLoadData() {
        // The visibility set in initView marks audio questions, and a simulated tap starts
        // playback.
        if (requireView().findViewById<ImageView>(R.id.btn_play).visibility == View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.btn_play).callOnClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
