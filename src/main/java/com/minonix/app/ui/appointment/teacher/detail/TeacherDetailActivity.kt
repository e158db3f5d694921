/*
 * Shows a teacher profile passed in through the launching Intent, with a video player at the top,
 * a two-page pager of appointment times and teacher info, and header text, stars and score.
 * start() stores the profile as an extra, and teacherBean reads it back on first use. As the app
 * bar collapses, AppBarOffsetListener fades in the title bar's background and title color. It also
 * crossfades the back icon between two bitmaps, drawing into one bitmap that the title bar is
 * given once.
 */
package com.minonix.app.ui.appointment.teacher.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.minonix.app.R
import kotlinx.android.synthetic.main.appointment_teacher_detail_activity.*
import app.util.dimen.DensityConverter
import app.image.loadUrlPlaceholder
import app.schedule.model.TeacherProfile
import app.video.player.VideoPlayFragment
import app.appointment.date.AppointmentTimeFragment
import app.appointment.teacher.info.TeacherInfoFragment
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import com.google.android.material.animation.ArgbEvaluatorCompat
import androidx.fragment.app.FragmentPagerAdapter

class TeacherDetailActivity : BaseActivity() {
    /**
     * Lazy, so the extra is read on first access, which happens in onCreate.
     */
    private val teacherBean: TeacherProfile by lazy {
        intent.getSerializableExtra(EXTRA_TEACHER_BEAN) as TeacherProfile
    }
    private val videoPlayerFragment = VideoPlayFragment()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.appointment_teacher_detail_activity)
        applyStatusBarPadding(coordinatorLayout)
        supportFragmentManager.beginTransaction().replace(R.id.playerFrameLayout, videoPlayerFragment).commit()
        videoPlayerFragment.setVideo(teacherBean.videoId, teacherBean.videoBannerUrl)
        val fragments = arrayListOf<BaseFragment>(
            AppointmentTimeFragment.Companion.newInstance(teacherBean.userId).apply {
                // Tapping a time item collapses the app bar with animation.
                clickTimeItem = {
                    this@TeacherDetailActivity.appBarLayout.setExpanded(false, true)
                }
            },
            TeacherInfoFragment.Companion.newInstance(teacherBean)
        )
        // With the limit equal to the page count, every page stays alive off screen, so neither of
        // the two fragments is torn down on swipe.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            // only the visible page is resumed
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]

            // A restored page may be returned instead of getItem's, so attach the callback here too.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { item ->
                    (item as? AppointmentTimeFragment)?.clickTimeItem = {
                        this@TeacherDetailActivity.appBarLayout.setExpanded(false, true)
                    }
                }
        }
        tabView.setData(
            arrayListOf("约课表", "老师信息"),
            DensityConverter.dp2px(this, 48f)
        )
        tabView.bind(viewPager)
        appBarLayout.addOnOffsetChangedListener(AppBarOffsetListener())
        iv_teacherHead.loadUrlPlaceholder(teacherBean.imageUrl, R.drawable.default_image)
        tv_teacherName.text = teacherBean.nickname
        tv_label.text = teacherBean.labels.joinToString(separator = "   |   ", transform = { it.name })
        // The string score is scaled down for the star bar: "86" gives 86 / 10 / 2 = 4.3.
        rb_star.rating = teacherBean.matching.toFloat() / 10f / 2f
        tv_score.text = teacherBean.matching
    }

    private inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        private val circleBackBitmap =
            BitmapFactory.decodeResource(this@TeacherDetailActivity.resources, R.drawable.personal_circle_back)
        private val backIconBitmap =
            BitmapFactory.decodeResource(this@TeacherDetailActivity.resources, R.drawable.btn_back_dark)
        /**
         * Sized to the larger width and larger height of the two icons, so each fits when
         * centered: 60x60 and 48x48 gives 60x60.
         */
        private val backBitmap: Bitmap =
            Bitmap.createBitmap(
                Math.max(circleBackBitmap.width, backIconBitmap.width),
                Math.max(circleBackBitmap.height, backIconBitmap.height),
                Bitmap.Config.ARGB_8888
            )
        private val backCanvas = Canvas(backBitmap).apply {
            drawColor(Color.TRANSPARENT)
        }
        private val backPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        private val sharePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        private var currentRatio = -1F

        init {
            titleBarView.apply {
                // The title bar receives this same bitmap, which drawCrossfade later redraws in
                // place.
                setBackIcon(backBitmap)
                setTitle(teacherBean.nickname)
            }
        }

        /**
         * Clears the shared bitmap, then draws from and to centered in it, at alphas 255*(1-ratio)
         * and 255*ratio. At ratio 0.25, from is drawn at alpha 191 and to at 63.
         */
        private fun drawCrossfade(
            ratio: Float,
            paint: Paint,
            canvas: Canvas,
            bitmap: Bitmap,
            from: Bitmap,
            to: Bitmap
        ) {
            // The bitmap is reused on every change, so without clearing first, each frame would
            // pile on top of the last.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawPaint(paint)
            // Resets the mode so the two icons blend normally instead of erasing.
            paint.xfermode = null
            paint.alpha = (255f * (1 - ratio)).toInt()
            canvas.drawBitmap(
                from,
                (bitmap.width - from.width) * 0.5f,
                (bitmap.height - from.height) * 0.5f,
                paint
            )
            paint.alpha = (255f * ratio).toInt()
            canvas.drawBitmap(
                to,
                (bitmap.width - to.width) * 0.5f,
                (bitmap.height - to.height) * 0.5f,
                paint
            )
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val height = collapsingToolbarLayout.height
            // Ratio is the scrolled distance over the collapsible range, the toolbar height minus
            // the title bar height. With height 600, title bar 120 and offset -240, the ratio is
            // 0.5; when fully expanded the offset is 0 and the ratio is 0.
            val ratio = (-verticalOffset).toFloat() / (height - titleBarView.height)
            // currentRatio starts at -1, so the first callback always draws, and repeated offsets
            // that give the same ratio skip the redraw.
            if (ratio != currentRatio) {
                currentRatio = ratio
                // Interpolates from white with alpha 0 to opaque white, so the bar goes from
                // see-through to solid; at ratio 0.5 its alpha is about half.
                val backgroundColor = ArgbEvaluatorCompat.getInstance().evaluate(ratio, 0xffffff, 0xffffffff.toInt())
                titleBarView.setBackgroundColor(backgroundColor)
                // The title color likewise fades from transparent 0x333333 to the opaque color.
                titleBarView.setTitleColor(ArgbEvaluatorCompat.getInstance().evaluate(ratio, 0x333333, 0xff333333.toInt()))
                drawCrossfade(ratio, backPaint, backCanvas, backBitmap, circleBackBitmap, backIconBitmap)
            }
        }
    }

    companion object {
        private const val EXTRA_TEACHER_BEAN = "intent_teacherBean"

        /**
         * The profile travels as a Serializable extra under the same key that teacherBean reads.
         */
        fun start(context: Context, teacherBean: TeacherProfile) {
            context.startActivity(Intent(context, TeacherDetailActivity::class.java).apply {
                putExtra(EXTRA_TEACHER_BEAN, teacherBean)
            })
        }
    }
}
