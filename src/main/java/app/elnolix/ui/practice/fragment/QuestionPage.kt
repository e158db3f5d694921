package app.elnolix.ui.practice.fragment

import android.view.View
import android.widget.TextView
import app.api.response.dataOrNull
import app.bus.AudioCacheUtil
import app.test.api.TestApi2
import app.test.model.TestQuestion2
import app.ui.base.BaseFragment
import app.ui.fifty.AudioPlayer
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity

// What the type 1-4 pages share with the type 5 page: the question of their position, posting the
// answer, the prompt audio and the analysis panel.

internal const val bundle_index = "bundle_index"

internal fun BaseFragment.exercise() = requireActivity() as ExerciseActivity

internal fun BaseFragment.question(): TestQuestion2 = exercise().getQuestion(arguments?.getInt(bundle_index, -1) ?: 0)

internal fun BaseFragment.isResult() = exercise().getExerciseType() == ExerciseActivity.Type.result

/**
 * Posts the answer (a redo goes to the reform endpoint) and keeps its score as the question's
 * result: 1.0 gives 1, 0.0 gives 0, any other score 2. A failed post changes nothing.
 */
internal suspend fun BaseFragment.postAnswer(answer: String) {
    val score = if (exercise().getExerciseType() != ExerciseActivity.Type.redo) {
        TestApi2.submitQuestion(exercise().getRecordId(), question().testId, answer, 0).dataOrNull()
    } else {
        TestApi2.submitReform(exercise().getRecordId(), question().testId, answer).dataOrNull()
    }
    if (score != null) question().result = if (score == 1.0) 1 else if (score == 0.0) 0 else 2
}

/** The play button of the question's first audio; it shows only when the question has one. */
internal fun BaseFragment.bindAudio() {
    val audio = question().audioPaths.firstOrNull()?.let { AudioCacheUtil.getInstance().getCachePath(it) } ?: ""
    requireView().findViewById<View>(R.id.paly_ys).apply {
        visibility = if (audio.isEmpty()) View.GONE else View.VISIBLE
        setOnClickListener { if (AudioPlayer.isPlaying(audio)) AudioPlayer.stop() else AudioPlayer.play(audio) }
    }
}

/** Fills the analysis panel; result mode shows it from the start. */
internal fun BaseFragment.bindAnalysis(rightAnswer: String) {
    val view = requireView()
    view.findViewById<TextView>(R.id.tv_correct).text = "本题正确率：" + question().accuracy.toDouble() * 100 + "％"
    view.findViewById<TextView>(R.id.tv_true_answer).text = rightAnswer
    view.findViewById<TextView>(R.id.tv_analysis).visibility = if (question().testExplain.isEmpty()) View.GONE else View.VISIBLE
    view.findViewById<TextView>(R.id.analysis_details).text = question().testExplain
    if (isResult()) toggleAnalysis()
}

/** The sheet button flips the analysis panel. */
internal fun BaseFragment.toggleAnalysis() {
    val panel = requireView().findViewById<View>(R.id.ll_analysis)
    panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}
