/*
 * Shows one teacher's details and lets the user book class times with them. The teacher is read
 * from the launching intent, the header views are filled from it, and a video fragment is placed
 * at the top. The teacher's free time slots are then fetched and shown on the first of two tabbed
 * pages. The chosen slots collect in chooseId, and the booking button sends them through a confirm
 * dialog to submit(). A success dialog then offers the schedule page or a test flow. As the app
 * bar collapses, the title bar fades in and its back icon crossfades.
 */
package com.minonix.app.ui.main.bookclass.teacher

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
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import app.appointment.ScheduleApi
import com.minonix.app.api.bookclass.bean.TeacherListBean
import app.schedule.model.TimeSlot
import com.minonix.app.api.test.TestRepository
import com.minonix.app.appointment.teacher.TeacherIntroductionFragment
import app.appointment.time.AppointSuccessDialog
import app.appointment.time.AppointmentTimeFragment
import app.appointment.time.SelectTimeDialog
import com.minonix.app.common.view.NetworkStateView
import com.minonix.app.common.view.TitleBarView
import com.minonix.app.dialog.launchWithLoading
import com.minonix.app.image.loadUrl
import com.minonix.app.network.baseData
import com.minonix.app.network.baseDataOrNull
import com.minonix.app.toast.showShortToast
import com.minonix.app.ui.home.test.GradeTestEntranceActivity
import com.minonix.app.ui.home.test.TestReportActivity
import com.minonix.app.ui.learn.question.QuestionActivity
import com.minonix.app.ui.learn.schedule.ScheduleActivity
import com.minonix.app.ui.main.home.test.EnglishTestActivity
import com.minonix.app.utils.ColorEvaluator
import com.minonix.app.utils.DisplayUtils
import app.video.player.VideoPlayFragment
import app.window.BaseActivity
import kotlinx.coroutines.Job
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.max

/**
 *
 * @desc  老师详情
 *
 */
 class TeacherDetailActivity : BaseActivity() {
    /**
     * Read on first access and cast to a non-null bean, so the activity must be opened with the
     * extra that start() puts under teacherBeanKey.
     */
    private val teacherBean: TeacherListBean by lazy { intent.getSerializableExtra(teacherBeanKey) as TeacherListBean }
    private val appointmentSuccessDialog: AppointSuccessDialog by lazy {
        AppointSuccessDialog(this, listener = {
            startActivity(Intent(this@TeacherDetailActivity, ScheduleActivity::class.java))//课表
        })
    }
    private val videoPlayerFragment = VideoPlayFragment()

    private var tabTitles = ArrayList<String>()
    //保存id
    var chooseId = arrayListOf<TimeSlot.Slot>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.teacher_detail_activity)

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.CoordinatorLayout)


        applyTopPadding(coordinatorLayout)

        teacherBean.run {
            findViewById<RoundedImageView>(R.id.appointment_teacher_img).loadUrl(this.imageUrl)
            findViewById<TextView>(R.id.teacher_name).text = this.nickname
            findViewById<TextView>(R.id.LabelseacherRecycleView).text =
                this.labels.joinToString("   |   ") { it.name }
            findViewById<TextView>(R.id.score).text = this.matching
            // matching is a numeric string. It is divided by 10 and then by 2 to give the star
            // rating, so "80" gives 4.0 stars.
            if(matching!=null)
            {
                val str=matching.toFloat() / 10 / 2
                findViewById<RatingBar>(R.id.rb_star).rating=str
            }
            findViewById<TextView>(R.id.tv_yuyue).setOnClickListener {

                    // The confirm dialog opens only when at least one slot is chosen. Its callback
                    // is what starts submit().
                    if(chooseId.size>0)
                    {
                        //预约
                        SelectTimeDialog(this@TeacherDetailActivity,chooseId,{
                            submit()
                        }).show()
                    }else{
                        //请选择上课时间
                        showShortToast(this@TeacherDetailActivity,"请选择上课时间")
                    }


            }
        }


        // The fragment is put into the container before setVideo is given the teacher's video id
        // and banner URL.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.teacher_fl_fragment, videoPlayerFragment)
            .commit()

        videoPlayerFragment.setVideo(teacherBean.videoId, teacherBean.videoBannerUrl)
        tabTitles.add("约课表")
        tabTitles.add("老师信息")
        // Calendar months run from 0 to 11, so May is 4 and becomes 5 before being passed on.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        var m = month + 1//月份是从0-11的，所以加加
        getTeacherDetail(year, m)

        // The listener's init block copies the teacher_name text into the title bar. It must
        // therefore be created after that text is set above.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(ToolbarOffsetListener())

    }

    companion object {

        var teacherBeanKey = "intent_teacherBean"
        /**
         * Stores the bean under teacherBeanKey, which the teacherBean property reads back.
         */
        fun start(context: Context, teacherBean: TeacherListBean? = null) {
            with(Intent(context, TeacherDetailActivity::class.java)) {
                putExtra(teacherBeanKey, teacherBean)
                context.startActivity(this)
            }

        }

    }

    /**提交预约*/
    fun submit(): Job = loadingScope().launchWithLoading(this@TeacherDetailActivity) {

        // Joins each chosen slot as "date time", separated by commas and with no trailing comma.
        // Two slots give "d1 t1,d2 t2", and an empty list gives an empty string.
        var idString:String=""
        for (i in 0..chooseId.size-1)
        {
            if(i==chooseId.size-1)
            {
                idString+=chooseId[i].date+" "+chooseId[i].time
            }else{
                idString+=chooseId[i].date+" "+chooseId[i].time+","
            }

        }
            // If the response carries no data, no dialog is shown. Otherwise the new booking's id
            // goes to the success dialog.
            baseDataOrNull(ScheduleApi.instance.bookAppointmentsAsync(idString, teacherBean.userId))?.let {
                AppointSuccessDialog(this@TeacherDetailActivity, it.id, listener = {
                    when (it) {
                        0 -> {
                            startActivity(Intent(this@TeacherDetailActivity, ScheduleActivity::class.java))

                        }
                        1 -> EnglishTestDate()
                    }
                }).show()
            }




    }
    /**学期报告*/
    fun EnglishTestDate(): Job = loadingScope().launchWithLoading(this@TeacherDetailActivity) {
        // Picks the next screen from the test info's type. Types 0 to 4, 7 and 8 open the report
        // for report.id. Type 5 opens the question set, 6 and 9 lead to an entry test, and 10
        // shows the server's message. Any other value does nothing.
        val testType = baseData(TestRepository.testInfoAsync())
        testType.run {
            when (type) {
                0 -> TestReportActivity.start(this@TeacherDetailActivity, report.id)
                1 -> {
                    TestReportActivity.start(this@TeacherDetailActivity, report.id)
                }
                2, 3, 4 -> TestReportActivity.start(this@TeacherDetailActivity,  report.id)
                5 -> QuestionActivity.launch(
                    this@TeacherDetailActivity,
                    "等级测试",
                    questionSet,
                    report.id,
                    QuestionActivity.QuestionType.Type4
                )
                6 -> {
                    // For type 6, testType 1 opens the English test with age and grade. Any other
                    // value opens the grade test entrance with the age only.
                    if (testType.testType == 1)
                        EnglishTestActivity.start(this@TeacherDetailActivity, ageId, gradeId)
                    else
                        GradeTestEntranceActivity.start(this@TeacherDetailActivity, ageId)
                }
                7, 8 -> TestReportActivity.start(this@TeacherDetailActivity, report.id)
                9 -> EnglishTestActivity.start(this@TeacherDetailActivity, ageId, gradeId)
                10 -> showShortToast(this@TeacherDetailActivity, message)
            }

        }
    }
    //数据
     fun getTeacherDetail(year: Int, month: Int): Job =
        findViewById<NetworkStateView>(R.id.framelayout_NetworkStateView).launch(this) {
        // Pads the month to two digits, so 5 becomes "05" and 12 stays "12".
        var  newMonth=""
        if(month.toString().length<2)
        {
            newMonth="0"+month.toString()
        }else
        {
            newMonth=month.toString()
        }

            // Fetches the teacher's free slots by userId through the NetworkStateView's launch.
            // The result then builds the tab pages.
            showPages(baseData(ScheduleApi.instance.getAvailableTimeSlotsNewAsync(teacherBean.userId)))


    }

    /**
     * The pages are added in the same order as tabTitles, schedule first and teacher info second,
     * so each tab lines up with its page.
     */
    fun showPages(data: ArrayList<TimeSlot>) {
        val fragmentList = ArrayList<Fragment>()
        //课时
        fragmentList += AppointmentTimeFragment.newInstance(data,chooseId)
        fragmentList += TeacherIntroductionFragment.newInstance(teacherBean)


        //设置适配器

        findViewById<ViewPager>(R.id.teacher_viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragmentList.size
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

        }
        //绑定tab

        findViewById<TeacherTabView>(R.id.teacher_TabView).setData(tabTitles, DisplayUtils.dp(this, 20f))
        findViewById<TeacherTabView>(R.id.teacher_TabView).bind(findViewById<ViewPager>(R.id.teacher_viewPager))
    }

    inner class ToolbarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        /**
         * b1 is the back icon shown while the header is expanded, and b2 is the one shown when it
         * is fully collapsed.
         */
        private val b1 = BitmapFactory.decodeResource(resources, R.drawable.personal_circle_back)
        private val b2 = BitmapFactory.decodeResource(resources, R.drawable.btn_back_dark)
        /**
         * Sized to the larger width and larger height of the two icons, so both fit when drawn
         * centred.
         */
        private val backImg =
            Bitmap.createBitmap(
                max(b1.width, b2.width),
                max(b1.height, b2.height),
                Bitmap.Config.ARGB_8888)
        /**
         * Drawing on this canvas changes backImg itself, which is the bitmap given to the title
         * bar in init.
         */
        private val c = Canvas(backImg).apply { drawColor(Color.TRANSPARENT) }
        private val p = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        private val p1 = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        /**
         * Holds the last ratio that was drawn. It starts at -1 so the first callback is never
         * skipped.
         */
        private var init = -1f

        init {
            findViewById<TitleBarView>(R.id.mylearntitleBarView).setBackIcon(backImg)
            findViewById<TitleBarView>(R.id.mylearntitleBarView).setTitle(findViewById<TextView>(R.id.teacher_name).text.toString())
        }

        /**
         * Clears the shared bitmap, then draws both icons centred with opposite alphas. At ratio
         * 0.25, b1 is drawn at alpha 191 and b2 at alpha 63.
         */
        private  fun drawCrossfade(ratio: Float, p: Paint, c: Canvas, bitmap: Bitmap, b1: Bitmap, b2: Bitmap) {
            //清图像
            p.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            c.drawPaint(p)
            //成像
            p.xfermode = null
            //b1逐渐透明
            p.alpha = ((1 - ratio) * 255).toInt()
            c.drawBitmap(b1, (bitmap.width - b1.width) / 2f, (bitmap.height - b1.height) / 2f, p)
            //b2逐渐显示
            p.alpha = (ratio * 255).toInt()
            c.drawBitmap(b2, (bitmap.width - b2.width) / 2f, (bitmap.height - b2.height) / 2f, p)

        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            // The ratio is how far the header has scrolled over its collapsible range. With a
            // 600px collapsing layout, a 150px title bar and an offset of -225, it is 225/450 =
            // 0.5.
            val ratio = -verticalOffset.toFloat() / (findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).height - findViewById<TitleBarView>(R.id.mylearntitleBarView).height)
            // Repeated callbacks with the same offset skip the colour changes and the redraw.
            if (ratio == init) {
                return
            }
            init = ratio
            // Blends from fully transparent white to opaque white. The title goes the same way,
            // from 0x333333 with zero alpha to opaque.
            val bgColor = ColorEvaluator.evaluate(ratio, 0x00FFFFFF, 0xFFFFFFFF.toInt())
            findViewById<TitleBarView>(R.id.mylearntitleBarView).setBackgroundColor(bgColor)
            findViewById<TitleBarView>(R.id.mylearntitleBarView).setTitleColor(ColorEvaluator.evaluate(ratio, 0x333333, 0xFF333333.toInt()))
            drawCrossfade(ratio, p, c, backImg, b1, b2)
            // Posted to the view's queue, so the shade becomes visible with alpha equal to the
            // ratio after the current callback returns.
            findViewById<View>(R.id.shadeTop).post {
                findViewById<View>(R.id.shadeTop).visibility = View.VISIBLE
                findViewById<View>(R.id.shadeTop).alpha = ratio
            }

        }
    }
}
