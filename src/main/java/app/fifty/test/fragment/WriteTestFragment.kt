/*
 * Shows one handwriting test question: the word's audio plays, the user writes on a WriteView, and
 * once graded the answer appears with its color and an image area that has hint toggles. The
 * WriteCallback installed in initView starts the save chain, which calls back into
 * createImageFile, updateWordColor and updateHintVisibility. The question snapshot from initView
 * is shared by all listeners and the callback, and isAnswered decides which buttons respond.
 */
package app.fifty.test.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.image.loadUrl
import com.bumptech.glide.Glide
import app.ui.fifty.AudioPlayer
import app.zip.AudioUrlHelper
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.WriteView
import java.io.File
import java.io.FileOutputStream

class WriteTestFragment : BaseTestFragment() {
    /**
     * Empty until initView fills it; the broadcast below reads it through a lambda, so it always
     * sees the current value.
     */
    private var audioUrl: String = ""

    private val audioPlayBroadcast = AudioPlayer.AudioPlayBroadcast { audioUrl }.apply {
        // State 2 swaps the play button to an animated drawable loaded with Glide, and states 0
        // and 3 restore the static icon; any other state leaves the button as it is.
        setPlayStateListener { state: Int ->
            when (state) {
                2 -> {
                    val targetView = this@WriteTestFragment.view?.findViewById<ImageView>(R.id.btn_play)
                    targetView?.let { Glide.with(this@WriteTestFragment).load(R.drawable.fifty_learn_fragment_word_view_play_anim).into(it) }
                }
                0 -> this@WriteTestFragment.view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.fifty_learn_fragment_word_view_play)
                3 -> this@WriteTestFragment.view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.fifty_learn_fragment_word_view_play)
            }
        }
    }

    /**
     * Names the file by the current time in milliseconds under filesDir/WriteImage, creating the
     * folder first, and writes a 600 by 600 JPEG of the fl_write area into it; the view must
     * already be created and laid out.
     */
    internal fun createImageFile(): File {
        val basePath = requireContext().filesDir
        val file = File(basePath, "/WriteImage/" + System.currentTimeMillis() + ".jpg")
        file.parentFile?.mkdirs()

        val targetView = requireView().findViewById<FrameLayout>(R.id.fl_write)
        val bMap = targetView.captureViewBitmap()
        bMap.saveBitmap(file)
        return file
    }

    /**
     * Stretches the whole bitmap over the target without keeping its aspect ratio: a 900 by 600
     * capture becomes 600 by 600, so x is scaled by 2/3 while y is unchanged.
     */
    private fun Bitmap.scaleBitmap(targetWidth: Int = 600,
                                   targetHeight: Int = 600): Bitmap {
        val w = width //获取位图的宽
        val h = height //获取位图的高
        val config: Bitmap.Config = Bitmap.Config.ARGB_8888
        val targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, config) //创建一个空的Bitmap
        val canvas = Canvas(targetBitmap) //创建一个画布
        val dst = RectF() //创建一个矩形
        dst.left = (0 + 0f) //设置矩形左边位置
        dst.top = (0 + 0f) //设置矩形顶边位置
        dst.right = (0 + targetWidth.toFloat()) //设置矩形右边位置
        dst.bottom = (0 + targetHeight.toFloat()) //设置矩形底边位置
        val src = Rect(0, 0, w, h)
        val paint = Paint()
        val pfd = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true //设置Filter
        canvas.drawFilter = pfd //设置Bitmap滤镜
        canvas.drawBitmap(this, src, dst, paint) //画图像
        canvas.save()
        canvas.restore()
        return targetBitmap //向主函数传送Bitmap
    }

    /**
     * Renders the view at its current size into an ARGB bitmap; Bitmap.createBitmap throws if the
     * view's width or height is zero.
     */
    private fun View.captureViewBitmap(): Bitmap {
        //拿到Bitmap对象
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        //拿到Canvas对象
        val canvas = Canvas(bitmap)
        //将View画到Canvas上
        draw(canvas)
        //保存
        canvas.save()
        canvas.restore()
        return bitmap.scaleBitmap()
    }

    /**
     * Quality 100 keeps the JPEG as close to the capture as the format allows, and use closes the
     * stream even if compress throws.
     */
    private fun Bitmap.saveBitmap(file: File) {
        val fos: FileOutputStream = FileOutputStream(file)
        fos.use {
            this.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        }
    }

    internal fun updateWordColor() {
        val tvWord = requireView().findViewById<TextView>(R.id.tv_word)
        // The color literals are Long values because they exceed Int.MAX_VALUE, and toInt turns
        // them into the signed ARGB ints that setTextColor expects.
        tvWord.setTextColor((if (question.isRight) 0xFF23C68B else 0xFFFF5463).toInt())
    }

    /**
     * true loads the URL built from wordAudioName into iv_word and offers btn_user; false loads
     * imageUrl and offers btn_hint. Because those two buttons call this with the opposite flag,
     * they toggle between the two images.
     */
    internal fun updateHintVisibility(isShowHint: Boolean) {
        if (isShowHint) {
            val targetView = requireView().findViewById<ImageView>(R.id.iv_word)
            targetView.loadUrl(AudioUrlHelper.toAudioUrl(question.wordAudioName))

            requireView().findViewById<ImageView>(R.id.btn_user).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_hint).visibility = View.GONE
        } else {
            val targetView = requireView().findViewById<ImageView>(R.id.iv_word)
            targetView.loadUrl(question.imageUrl)

            requireView().findViewById<ImageView>(R.id.btn_user).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_hint).visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered on attach and unregistered on detach, so it outlives view recreation. That is
        // why every state looks up the view with view?.
        audioPlayBroadcast.register(context)
    }

    override fun onDetach() {
        super.onDetach()

        audioPlayBroadcast.unregister(context)
    }

    override fun onPause() {
        super.onPause()

        // The player is shared, so pausing the page silences it rather than letting it keep
        // playing in the background.
        AudioPlayer.stop()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.fifty_test_type_2_fragment, container, false)
    }

    override fun initView() {
        // Copies the property once; the click listeners and WriteCallback below capture this
        // local, so they keep using this question.
        val question = question

        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        // index is zero-based, so the first question is titled "1." followed by its title.
        tvTitle.text = "${index + 1}.${question.title}"

        val tvWord = requireView().findViewById<TextView>(R.id.tv_word)
        tvWord.text = " "

        audioUrl = AudioUrlHelper.toAudioUrl(question.audioName)

        val btnPlay = requireView().findViewById<ImageView>(R.id.btn_play)
        btnPlay.setOnClickListener {
            AudioPlayer.play(audioUrl)
        }

        val btnClear = requireView().findViewById<ImageView>(R.id.btn_clear)
        btnClear.setOnClickListener {
            if (question.isAnswered) {
                return@setOnClickListener
            }

            requireView().findViewById<WriteView>(R.id.writeView).reset()
        }

        val btnNext = requireView().findViewById<ImageView>(R.id.btn_next)
        btnNext.setOnClickListener {
            // Next, hint and user only respond after an answer; until then the unanswered branch
            // below hides them.
            if (!question.isAnswered) {
                return@setOnClickListener
            }

            goToNextQuestion()
        }

        val btnHint = requireView().findViewById<ImageView>(R.id.btn_hint)
        btnHint.setOnClickListener {
            if (!question.isAnswered) {
                return@setOnClickListener
            }

            updateHintVisibility(true)
        }

        val btnUser = requireView().findViewById<ImageView>(R.id.btn_user)
        btnUser.setOnClickListener {
            if (!question.isAnswered) {
                return@setOnClickListener
            }

            updateHintVisibility(false)
        }

        val writeView = requireView().findViewById<WriteView>(R.id.writeView)
        // Passes the expected stroke count to the pad; the WriteCallback carries this fragment and
        // question into SaveResultRunnable and AfterSaveCallback.
        writeView.maxStrokeNum = (question).strokes.size
        writeView.onCallback = WriteCallback(this, question)

        // Restores the layout AfterSaveCallback leaves, so revisiting an answered question shows
        // the colored answer and the next button instead of the pad; here the image area always
        // starts with imageUrl, whatever the result.
        if (question.isAnswered) {
            tvWord.text = question.answer
            requireView().findViewById<WriteView>(R.id.writeView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_clear).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_next).visibility = View.VISIBLE

            updateHintVisibility(false)
            updateWordColor()
        } else {
            requireView().findViewById<WriteView>(R.id.writeView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_clear).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_next).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_hint).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_user).visibility = View.GONE
        }
    }

    /**
     * Simulates a tap on the play button so the question's audio plays on load; this relies on
     * initView having already set that listener.
     */
    override fun lazyLoadData() {
        // 播放音频
        requireView().findViewById<ImageView>(R.id.btn_play).callOnClick()
    }
}
