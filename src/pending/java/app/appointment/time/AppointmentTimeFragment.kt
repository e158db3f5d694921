/*
 * Shows a seven-day weekday strip, a row of date tabs and a pager of per-date TimeFragment pages,
 * all built from the TimeSlot list passed to newInstance, and lets a logged-in user book the
 * chosen slots. The chosen-slot list is handed to every page, and refreshTabs reads it again to
 * highlight each date tab that has a chosen slot. Changes from ClickTimeHolder and ClassTimeHolder
 * trigger that refresh. Booking goes from the button to SelectTimeDialog and then to
 * fetchAppointmentTime, which books the slots, publishes fresh availability, resets the click
 * selection and opens a success dialog that can lead into the test-result routing.
 */
package app.appointment.time

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.appointment.ScheduleApi
import app.common.UserSession
import app.common.api.data
import app.common.api.dataOrNull
import app.course.meal.TestApi
import app.dialog.launchWithLoading
import app.schedule.model.AppointmentDate
import app.schedule.model.TimeSlot
import app.time.ClassTimeHolder
import app.time.ClickTimeHolder
import app.time.ScheduleEvents
import app.toast.showShortToast
import app.tree.SimpleAdapter
import app.window.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.home.test.GradeTestEntranceActivity
import com.minonix.app.ui.home.test.TestReportActivity
import com.minonix.app.ui.learn.question.QuestionActivity
import com.minonix.app.ui.learn.schedule.ScheduleActivity
import com.minonix.app.ui.main.bookclass.teacher.TeacherDetailActivity
import com.minonix.app.ui.main.home.test.EnglishTestActivity
import kotlinx.android.synthetic.main.appointment_time_fragment.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AppointmentTimeFragment : BaseFragment() {

    companion object{

        /**
         * The slot list goes into the arguments bundle, but the chosen slots are assigned straight
         * to a field, so they exist only on this instance and are not part of the saved arguments.
         */
        fun newInstance(
            data:ArrayList<TimeSlot>,
            chooseId:ArrayList<TimeSlot.Slot>
        ):AppointmentTimeFragment{
            val fragment = AppointmentTimeFragment()
            val bundle = Bundle()
            bundle.putSerializable(intentDataKey,data)
            fragment.chooseIds = chooseId
            fragment.arguments = bundle
            return fragment
        }
        /**
         * intentKey
         */
        private const val intentDataKey = "intent_data"

    }
    /**
     * Index of the last tapped date tab; refreshTabs passes it back to the tab view so the current
     * position survives a redraw.
     */
    private var chooseIndex=0
    var dateTabs = ArrayList<AppointmentDate>()
    private  var chooseIds = ArrayList<TimeSlot.Slot>()
    /**
     * Set to 1 or 2 by the two option rows; fetchAppointmentTime takes its own value from the
     * dialog callback instead.
     */
    private var chooseType=1;
    /**
     * Read on first use; the `!!` throws if arguments are missing or the stored value is not an
     * ArrayList.
     */
    private val intentList by  lazy {
        (arguments?.getSerializable(intentDataKey) as? ArrayList<TimeSlot>)!!
    }
    private val timeFragment: TimeFragment = TimeFragment()
    private var fragmentList = ArrayList<TimeFragment>()

    /**
     * 预约成功Dialog
     */
    private val appointmentSuccessDialog: AppointSuccessDialog? by lazy {
        // Evaluated once on first access and stays null if no context is attached then; its
        // callback opens ScheduleActivity.
        context?.let {
            AppointSuccessDialog(it){
                startActivity(Intent(requireContext(), ScheduleActivity::class.java))
            }
        }
    }

    /**
     * 选择时间窗口
     */
    private val clockPopup: Unit? by lazy {
        context?.let {
           return@let
        }
    }

    private val weekStrings  = ArrayList<String>()
    private val dateStrings  = ArrayList<String>()
    private val timeChooser = arrayListOf(
        "3节/周",
        "3节/月",
        "3节/学期",
        "3节/年"
    )



    private var amTimes =ArrayList<TimeSlot.Slot>()
    private var pmTimes = ArrayList<TimeSlot.Slot>()
    private var allTimes = ArrayList<TimeSlot.Slot>()

    /**
     * Renders one week label per cell with WeekTabBinder; its data is filled in onInitView.
     */
    private  val weekAdapter=SimpleAdapter<String>().withLayout(R.layout.week_tab_item, WeekTabBinder)

    /**
     * Both observers use the fragment as lifecycle owner, so updates arrive only while it is
     * active, and each one recomputes the date-tab highlights.
     */
    init {
        // 时间选择变化时刷新选中状态
        ClickTimeHolder.observable().observe(this) {
            refreshTabs()
        }
        ClassTimeHolder.observable().observe(this) {
            refreshTabs()
        }
    }

    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {}

    /**
     * 格式化上课时间
     */
    private fun formatDay(time: String):String{
        // Parses a "yyyy-MM-dd" value and returns only its two-digit day, so a value whose day is
        // 5 yields "05"; a value in another shape makes parse throw.
        val sdf =SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(time)
        val sdfResult = SimpleDateFormat("dd")
        return sdfResult.format(date)
    }

    /**
     * Pages follow the order of dateTabs: for each tab, every TimeSlot whose date contains the
     * tab's date becomes one page, so a date matched by two slots gets two pages.
     */
    private fun setupPager(list:ArrayList<TimeSlot>) {
        fragmentList!!.clear()
        dateTabs!!.apply {
            for (i in dateTabs) {
                for (j in list!!) {
                    if (j.date.contains(i.date)) {
                        val time = TimeFragment.newInstance(j)
                        time.setChooseId(chooseIds)
                        fragmentList!!.add(time)
                    }
                }
            }
        }
        // Keeping every page offscreen means no page is destroyed while swiping, so per-page state
        // lasts as long as this pager.
        AppointmentViewPager.offscreenPageLimit = fragmentList!!.size
        AppointmentViewPager.adapter = object :
                FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getItem(position: Int): Fragment {
                return fragmentList!![position];
            }

            override fun getCount(): Int {
                return fragmentList!!.size;
            }
        }
    }

    /**
     * 刷新选中状态
     */
    private fun refreshTabs(){
        // A tab is selected when any chosen slot's date contains its date, and all tabs are
        // cleared first. With chosen slots on two dates, exactly those two tabs end up
        // highlighted; an empty selection leaves none.
        dateTabs.forEach {
            it.selected =false
            if (chooseIds.size>0){
                chooseIds.forEach { t->
                    if (t.date.contains(it.date)){
                        it.selected =true
                    }
                }
            }else{
                it.selected =false
            }
        }
        Appointment_monthTabView.setData(dateTabs,chooseIndex)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.appointment_time_fragment,container,false)
    }

    /**
     * 初始化视图
     */
    override fun onInitView() {

        // Inside TeacherDetailActivity the booking button, option row and title are hidden;
        // elsewhere only the booking button is shown.
        if (context is TeacherDetailActivity){
            tv_yuyue.visibility = GONE
            ll_class_select.visibility = GONE
            tv_title_yk.visibility = GONE
        }else{
            tv_yuyue.visibility = VISIBLE
            ll_class_select.visibility = GONE
        }
        weeks_choose.setOnClickListener {
            img_choose_type1.visibility = VISIBLE
            img_choose_type2.visibility= GONE
            img_choose_type3.visibility =GONE
            chooseType = 1
        }
        class_choose.setOnClickListener {
            img_choose_type1.visibility = GONE
            img_choose_type2.visibility= VISIBLE
            img_choose_type3.visibility =GONE
            chooseType = 2
        }
        // Walks seven days from today, recording "month/day" and the DAY_OF_WEEK value, which
        // wraps from 7 back to 1. Calendar months are zero-based, hence the +1. Starting on a
        // Saturday (7) gives 7,1,2,…,6, which maps to 六,日,一,….
        val currentDate = Date()
        val calendar =Calendar.getInstance();
        calendar.time = currentDate
        val daysList = ArrayList<Int>()
        var mDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        for (i in 0..6) {
            daysList.add(mDayOfWeek)
            val month = calendar.get(Calendar.MONTH) + 1
            //表示当前在哪一天
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            calendar.add(Calendar.DATE, 1);
            dateStrings.add("$month/$day")
            mDayOfWeek++
            if (mDayOfWeek > 7) {
                mDayOfWeek = 1
            }
        }
        daysList.forEach {
            when(it){
                1-> weekStrings.add("日")
                2-> weekStrings.add("一")
                3-> weekStrings.add("二")
                4-> weekStrings.add("三")
                5-> weekStrings.add("四")
                6-> weekStrings.add("五")
                7-> weekStrings.add("六")

            }
        }
        RecyclerView_week.isNestedScrollingEnabled=false
        // Seven columns fit the whole week on one row.
        val layoutManager =  GridLayoutManager(context,7,GridLayoutManager.VERTICAL,false)
        RecyclerView_week.layoutManager = layoutManager
        weekAdapter.data = weekStrings
        RecyclerView_week.adapter =weekAdapter

        // One date tab per TimeSlot, in argument order, with its day number taken from formatDay.
        intentList?.forEach {
            val appointmentDate = AppointmentDate()
            appointmentDate.date = it.date
            appointmentDate.day =formatDay(it.date)
            appointmentDate.week = it.week
            dateTabs.add(appointmentDate)
        }
        // rlTimeChoose is looked up across the host activity's whole window and is null when the
        // host has no such view.
        val rootView = activity?.window?.decorView
        val mRecyclerView = rootView?.findViewById<RecyclerView>(R.id.rlTimeChoose)
        ll_drop_down.setOnClickListener(DropDownClickListener(this,mRecyclerView))
        // Must run after dateTabs is filled, because setupPager builds pages only for existing
        // tabs.
        setupPager(intentList)
        Appointment_monthTabView.bind(AppointmentViewPager)
        Appointment_monthTabView.setData(dateTabs)
        // A tap records the index used by refreshTabs and scrolls the tab strip to it.
        Appointment_monthTabView.setOnItemClick {
            chooseIndex = it
            Appointment_monthTabView.smoothScrollToPosition(chooseIndex)
        }

        // The login check comes first; a logged-out user is sent to LoginActivity and nothing else
        // happens.
        tv_yuyue.setOnClickListener {
            if (!UserSession.isLogin()){
                context?.let { it1 -> LoginActivity.start(it1) }
                return@setOnClickListener
            }

            if (chooseIds.size>0){
                context?.let { it1 ->
                    SelectTimeDialog(it1,chooseIds!!) {
                        fetchAppointmentTime(it)
                    }.show()
                }
            }else{
                showShortToast("请选择预约时间")
            }

        }


    }

    /**
     * 懒加载
     */
    override fun onLazyInit() {

    }
    /**
     * 查询测试结果并跳转
     */
    fun  openEnglishTestDate() = scope().launchWithLoading(this) FN@{
        val result = TestApi.instance.getTestResult().data()
        when (result.status) {
            0 -> {
                showShortToast(result.message)
            }
            1,
            2,
            3,
            4 -> {
                context?.let {
                    TestReportActivity.LAUNCHER.start(it, result.testInfo.id)
                }
            }
            5 -> context?.apply {
                QuestionActivity.start(
                    this, "等级测试", result.paperId,
                    result.testInfo.id, QuestionActivity.QuestionType.Type4
                )
            }
            6 -> {
                if (result.testType == 1) {
                    context?.let { EnglishTestActivity.start(it, result.testId, result.testTitle) }
                } else {
                    context?.let { it1 -> GradeTestEntranceActivity.start(it1, result.testId) }
                }
            }
            7,
            8 -> {
                context?.let {
                    TestReportActivity.LAUNCHER.start(it, result.testInfo.id)
                }
            }
            9 -> context?.let { EnglishTestActivity.start(it, result.testId, result.testTitle) }
            10 -> {
                showShortToast(result.message)
            }
        }
    }
    /**
     * 预约时间
     */
    private fun fetchAppointmentTime(choseType: Int) = scope().launchWithLoading(this) {
        // Joins the chosen slots as "date time" pairs separated by commas with no trailing comma,
        // so two slots give "d1 t1,d2 t2".
        var chooseIdsList="";
        chooseIds.forEachIndexed { index, chooseId ->
            chooseIdsList+= if (index==(chooseIds.size-1))"${chooseId.date} ${chooseId.time}" else "${chooseId.date} ${chooseId.time},"
        }
        // A null booking result ends the coroutine here, before any refresh, reset or dialog.
        val appointmentInfo = ScheduleApi.instance.bookAppointments(chooseIdsList).dataOrNull() ?: return@launchWithLoading
        // The fresh availability is published through ScheduleEvents, and the click selection is
        // reset only after a successful booking.
        val  op= ScheduleApi.instance.getAvailableTimeSlotsNew()
            .data()
        //更新教师上课时间表
        ScheduleEvents.setTimeSlots(op)
        ClickTimeHolder.reset()
        // The success dialog's callback opens ScheduleActivity for 0 and runs the test-result
        // routing for 1.
        context?.let { AppointSuccessDialog(it,appointmentInfo.id){
            when(it){
                0 ->startActivity(Intent(requireContext(), ScheduleActivity::class.java))
                1->openEnglishTestDate()
            }
        }.show() }
    }
}
