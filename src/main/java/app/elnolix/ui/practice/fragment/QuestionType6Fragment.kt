/*
 * Shows one spoken-answer question: the learner plays the question's reference audio, records an
 * answer, and the recording is sent for speech recognition and scoring. The question, record id
 * and mode all come from the hosting ExerciseActivity, looked up by the index stored in the
 * arguments. initView wires three click handlers. When a recording finishes, its path is stored in
 * audioUser and submitAudio runs, and the returned score recolours the text and updates the
 * question's result. Both playback broadcasts must be registered in onAttach before any playback
 * state reaches the views.
 */
package app.elnolix.ui.practice.fragment

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.response.dataOrNull
import app.bus.AudioCacheUtil
import app.test.api.TestApi2
import app.test.model.TestQuestion2
import app.toast.showShortToast
import app.ui.base.BaseFragment
import app.ui.fifty.AudioPlayer
import app.ui.fifty.AudioRecorder
import com.zalrano.common.permission.PermissionManage
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifImageView

class QuestionType6Fragment : BaseFragment() {

    /**
     * Flipped by onLoadComplete. Result mode sets it to true first, so the next toggle hides the
     * analysis.
     */
    private var isShowAnalysis: Boolean = false
    private var isShowResult: Boolean = false
    /**
     * Non-null only between starting a recording and its onFinish; the record button uses this to
     * decide between starting and stopping.
     */
    private var audioRecorderUtil: AudioRecorder? = null
    /**
     * Elapsed recording time in milliseconds shown by timeTask; reset to 0 in onPause and
     * onFinish.
     */
    private var currentTime: Long = 0
    private var timeJob: Job? = null

    private var playUrl: String = ""
    /**
     * Local cache path of the first reference audio; stays empty when the question has no audio
     * paths.
     */
    private var audio: String = ""
    /**
     * Path of the last finished recording; empty until the first recording ends, which makes the
     * playback button show a toast instead of playing.
     */
    private var audioUser: String = ""

    /**
     * Re-read from the activity on every call; the cast throws ClassCastException if the fragment
     * is hosted by any other activity.
     */
    private fun getQuestionBean(): TestQuestion2 {
        return (requireActivity() as ExerciseActivity).getQuestion(index)
    }

    private fun getTestRecordId(): Int {
        return (requireActivity() as ExerciseActivity).getRecordId()
    }

    private fun getType(): ExerciseActivity.Type {
        return (requireActivity() as ExerciseActivity).getExerciseType()
    }

    /**
     * Falls back to 0 when there are no arguments at all, but to -1 when arguments exist without
     * the key.
     */
    private val index: Int by lazy {
        this.arguments?.getInt(bundle_index, -1) ?: 0
    }

    /**
     * The lambda reads audio each time it runs, so it returns the path assigned later in initView,
     * not the empty initial value.
     */
    private val audioPlayBroadcast: AudioPlayer.AudioPlayBroadcast = AudioPlayer.AudioPlayBroadcast {
        audio
    }.apply {
        // state 2 shows the playing animation, states 0 and 3 the idle icon
        setPlayStateListener { state ->
            when (state) {
                2 -> {
                    // Lookups go through view?. because the broadcast stays registered from
                    // onAttach to onDetach, which includes periods with no view.
                    view?.findViewById<GifImageView>(R.id.paly_ys2)?.visibility =
                        View.VISIBLE
                    view?.findViewById<ImageView>(R.id.paly_ys1)?.visibility =
                        View.GONE
                }
                0, 3 -> {
                    view?.findViewById<GifImageView>(R.id.paly_ys2)?.visibility =
                        View.GONE
                    view?.findViewById<ImageView>(R.id.paly_ys1)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Same state mapping as the reference player, but it swaps the recording-playback icon image
     * instead of toggling two views.
     */
    private val recordingPlayBroadcast: AudioPlayer.AudioPlayBroadcast = AudioPlayer.AudioPlayBroadcast {
        audioUser
    }.apply {
        setPlayStateListener { state ->
            when (state) {
                2 -> {
                    view?.findViewById<ImageView>(R.id.paly_recording)
                        ?.setImageResource(R.drawable.icon_question_recording_playing2)

                }
                0, 3 -> {
                    view?.findViewById<ImageView>(R.id.paly_recording)
                        ?.setImageResource(R.drawable.icon_question_recording_playing)
                }
            }
        }
    }

    /**
     * Registering at attach time rather than with the view is what forces the null-safe view
     * lookups in the listeners.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        audioPlayBroadcast.register(context)
        recordingPlayBroadcast.register(context)
    }

    override fun onDetach() {
        super.onDetach()
        audioPlayBroadcast.unregister(context)
        recordingPlayBroadcast.unregister(context)
    }

    /**
     * Resets the timer and stops any playback so nothing keeps playing once the page is no longer
     * in front.
     */
    override fun onPause() {
        super.onPause()
        currentTime = 0
        timeJob?.cancel()
        AudioPlayer.stop()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.question_type6_fragment, container, false)
    }

    override fun initView() {
        // Result mode shows the analysis and sets isShowResult, which blocks both recording and
        // replaying the learner's own recording.
        if (getType() == ExerciseActivity.Type.result) {
            isShowAnalysis = true
            requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.VISIBLE
            isShowResult = true
            // A result of exactly 1 is treated as correct; any other value shows the wrong
            // styling.
            if (getQuestionBean().result == 1) {
                requireView().findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#37B73D"))
                requireView().findViewById<ImageView>(R.id.icon_ture).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.icon_wrong).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#FF5C62"))
                requireView().findViewById<ImageView>(R.id.icon_ture).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.icon_wrong).visibility = View.VISIBLE
            }

        }

        requireView().findViewById<TextView>(R.id.tv_content).text = getQuestionBean().testName
        // Only the first audio path is used, even when there are several.
        if (getQuestionBean().audioPaths.size > 0) {
            audio = AudioCacheUtil.getInstance().getCachePath(getQuestionBean().audioPaths[0])
        }

        requireView().findViewById<LinearLayout>(R.id.paly_ys).setOnClickListener {
            // An ongoing recording is stopped before the reference audio is toggled.
            audioRecorderUtil?.stop()
            playUrl = audio
            if (AudioPlayer.isPlaying(audio)) {
                AudioPlayer.stop()
            } else {
                AudioPlayer.play(audio)
            }
        }

        // The first tap creates and starts a recorder, and the next tap stops it. Without
        // RECORD_AUDIO the tap silently does nothing here.
        requireView().findViewById<GifImageView>(R.id.recording).setOnClickListener {
            if (isShowResult) return@setOnClickListener
            if (!PermissionManage.checkPermissions(
                    context,
                    arrayOf(Manifest.permission.RECORD_AUDIO)
                )) {
                return@setOnClickListener
            }
            AudioPlayer.stop()
            // Shadows the nullable fragment context with a non-null one for the recorder.
            val context = this.context ?: return@setOnClickListener
            if (audioRecorderUtil == null) {
                audioRecorderUtil = AudioRecorder(
                    context,
                    object : AudioRecorder.RecordListener {
                        override fun onPrepare() {
                        }

                        // Switches to the recording animation and starts the elapsed-time counter.
                        override fun onStart() {
                            requireView().findViewById<GifImageView>(R.id.recording).setImageResource(R.drawable.icon_paly_gif3)
                            timeTask()
                        }

                        override fun onResume() {
                        }

                        override fun onPause() {
                        }

                        override fun onStop() {
                        }

                        override fun onCancel() {
                        }

                        // Runs whatever the cancelled flag is. Clearing audioRecorderUtil lets the
                        // next tap start a fresh recording, and submitAudio then uploads the file
                        // just stored in audioUser.
                        override fun onFinish(file: File, cancelled: Boolean) {
                            requireView().findViewById<GifImageView>(R.id.recording).setImageResource(
                                R.drawable.icon_question_sound)
                            requireView().findViewById<TextView>(R.id.time).visibility = View.GONE
                            audioUser = file.path
                            audioRecorderUtil = null
                            currentTime = 0
                            timeJob?.cancel()
                            submitAudio()
                        }

                        override fun onProgress(total: Long, current: Long) {
                        }

                        override fun onVolume(volume: Float) {
                        }

                        override fun onDuration(duration: Long, total: Long) {
                        }
                    })
                audioRecorderUtil?.start()
            } else {
                audioRecorderUtil?.stop()
            }
        }

        // Toggles playback of the learner's own recording, stopping any active recording first.
        requireView().findViewById<ImageView>(R.id.paly_recording).setOnClickListener {
            if (isShowResult) return@setOnClickListener
            if (audioUser.isNotEmpty()) {
                audioRecorderUtil?.stop()
                playUrl = audioUser
                if (AudioPlayer.isPlaying(audioUser)) {
                    AudioPlayer.stop()
                } else {
                    AudioPlayer.play(audioUser)
                }
            } else {
                showShortToast("请先录音")
            }
        }
    }

    companion object {
        private const val bundle_index = "bundle_index"

        /**
         * The index is read back lazily through the index property the first time it is used.
         */
        fun newInstance(index: Int): QuestionType6Fragment {
            val fragment = QuestionType6Fragment()
            val args = Bundle()
            args.putInt(bundle_index, index)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, second 5, then 62 min, minute 2, hour 1, producing
     * "1:02:05"; 65000 ms gives "01:05".
     */
    private fun formatTime(timeMs: Long): String {
        var seconds = timeMs / 1000
        val second = seconds % 60
        seconds /= 60
        val minute = seconds % 60
        seconds /= 60
        val hour = seconds
        return if (hour > 0) {
            String.format("%d:%02d:%02d", hour, minute, second)
        } else {
            String.format("%02d:%02d", minute, second)
        }
    }


    /**
     * Runs as a loading-wrapped task and returns without submitting when there is no recording
     * path or the file has gone.
     */
    private fun submitAudio() = loadingProgress.runWithLoading(this) {
        if (audioUser.isEmpty()) return@runWithLoading
        val file = File(audioUser)
        if (!file.exists()) {
            return@runWithLoading
        }
        val speechRecognition = TestApi2.recognizeSpeechFile(file).dataOrNull()
        // Joins the recognized pieces with semicolons, e.g. ["a","b"] becomes "a;b"; a null
        // recognition result gives "".
        var submitSpeech = speechRecognition?.run {
            var submitSpeech = ""
            forEach {
                if (submitSpeech == "") {
                    submitSpeech = it
                } else {
                    submitSpeech += ";$it"
                }
            }
            submitSpeech
        } ?: ""
        // Concatenates the same pieces with no separator, e.g. ["a","b"] becomes "ab".
        var mySpeech = speechRecognition?.run {
            var mySpeech = ""
            forEach {
                mySpeech += it
            }
            mySpeech
        } ?: ""
        // Redo mode goes through reformQuestionWithFile, and every other mode through
        // submitQuestionWithFile, with the same arguments.
        val score = if (getType() != ExerciseActivity.Type.redo) {
            TestApi2.submitQuestionWithFile(
                testRecordId = getTestRecordId(),
                id = getQuestionBean().testId,
                userAnswer = submitSpeech,
                0,
                file = file
            ).dataOrNull()
        } else {
            TestApi2.reformQuestionWithFile(
                testRecordId = getTestRecordId(),
                id = getQuestionBean().testId,
                userAnswer = submitSpeech,
                0,
                file = file
            ).dataOrNull()
        }
        // A null score leaves the display unchanged. Only exactly 1.0 counts as correct, so 0.8
        // shows the wrong styling and stores result 0.
        if (score != null) {
            if (score == 1.0) {
                requireView().findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#37B73D"))
                requireView().findViewById<ImageView>(R.id.icon_ture).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.icon_wrong).visibility = View.GONE
                getQuestionBean().result = 1
            } else {
                requireView().findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#FF5C62"))
                requireView().findViewById<ImageView>(R.id.icon_ture).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.icon_wrong).visibility = View.VISIBLE
                getQuestionBean().result = 0
            }
        }
    }

    /**
     * Shows the current value, waits one second, then adds 1000, so the display reads 00:00, then
     * 00:01 after a second. The loop ends only when the job is cancelled.
     */
    private fun timeTask() = launch {
        requireView().findViewById<TextView>(R.id.time).visibility = View.VISIBLE
        while (true) {
            val timeMs = currentTime
            requireView().findViewById<TextView>(R.id.time).text = formatTime(timeMs)
            delay(1000)
            currentTime = timeMs + 1000
        }
    }.also {
        // The job is kept so onPause and onFinish can cancel the endless loop.
        timeJob = it
    }

    override fun lazyLoadData() {}

    /**
     * Each call flips the analysis between visible and hidden.
     */
    override fun onLoadComplete() {
        isShowAnalysis = !isShowAnalysis
        if (isShowAnalysis) {
            requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.GONE
        }
    }
}
