/*
 * Shows a timeline list of class records (ClassBean) for one of four tabs: not booked, booked,
 * truant or cancelled. The tab comes from the fragment arguments written by newInstance and is
 * read lazily as type. The host pushes records through setData, which wraps each bean in a list
 * item or shows one empty placeholder row. The row binder fills in the text, hides every optional
 * view and then shows the set that fits the tab and the record state. Buttons start loading-dialog
 * coroutines that fetch room data from CourseApiService and then open the live room or playback,
 * or launch other screens.
 */
package app.study.state

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.api.data
import app.course.model.ClassBean
import app.course.api.CourseApiService
import app.image.loadUrlPlaceholder
import app.permission.ui.LiveNavigator
import app.tree.SimpleAdapter
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.appointment.AppointmentActivity
import com.minonix.app.ui.learn.question.QuestionActivity
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity
import kotlinx.android.synthetic.main.main_appointment_fragment_class_type_list_fragment.*
import kotlinx.android.synthetic.main.main_appointment_fragment_class_type_list_item.view.*

/** 记录已预约班课 未预约班课 旷课 取消课 */
class ClassTypeListFragment : BaseFragment() {

    enum class Type2 {
        Not,  //  未预约
        Has,  //  已预约
        Truant, //  旷课
        Cancel, //  取消课
    }

    // Reads the tab from the arguments on first use. The fragment must be built with newInstance,
    // because a missing bundle makes the cast to the non-null Type2 throw.
    val type: Type2 by lazy { arguments?.getSerializable(bundle_type) as Type2 }

    // Marker base class so that one adapter can hold both the placeholder row and the record rows,
    // each picked by its concrete class.
    open class ListItem
    class EmptyListItem : ListItem()
    class BeanListItem(val bean: ClassBean) : ListItem()

    // Built when the fragment is constructed. The bind lambdas reach the fragment's type and
    // helpers, and they run with the item view as receiver, so the synthetic view ids refer to
    // that row.
    private val adapter = SimpleAdapter<ListItem>()
        .addItemType(EmptyListItem::class.java, R.layout.main_appointment_fragment_class_type_list_item_empty){
                _ -> }
        .addHolderItemType(BeanListItem::class.java, R.layout.main_appointment_fragment_class_type_list_item) { item, helper ->
            val bean = item.bean
            // The row position drives the timeline ends and the sequence number. For example, with
            // three records, row 0 hides its upper line, row 2 hides its lower line and the labels
            // read 1, 2 and 3.
            val position = helper.adapterPosition

            //  第一条的时间线隐藏
            v_line1.visibility =
                if (position == 0) View.INVISIBLE
                else View.VISIBLE
            //  最后一条的时间线隐藏
            v_line2.visibility =
                if (position + 1 == recyclerView.adapter?.itemCount) View.INVISIBLE
                else View.VISIBLE

            //  序号
            tv_seq.text = (position + 1).toString()

            //  课程名称
            tv_className.text = bean.className

            //  上课时间
            tv_time.text = try {//  去掉末尾的 :00，并把 - 换成 .
                // Drops the text after the last colon and turns hyphens into dots, so a time
                // ending ":00" loses that part. A value with no colon is kept whole apart from the
                // hyphen change.
                bean.classTime.substringBeforeLast(":").replace("-", ".")
            } catch (e: Exception) {
                bean.classTime
            }


            //  头像
            iv_teacherHead.loadUrlPlaceholder(bean.teacherHead, R.drawable.icon_default_head)


            //  老师名字
            tv_teacherName.text = bean.teacherName

            //  取消时间
            tv_cancelTime.text = "取消时间：" + try {//  去掉末尾的 :00，并把 - 换成 .
                bean.cancelTime.substringBeforeLast(":").replace("-", ".")
            } catch (e: Exception) {
                bean.cancelTime
            }


            //  状态：1约课 2已预约 3已上课 4旷课 5取消课 6扣课 10上课中
            val classState = bean.state
            // State code 5 is labelled by cancelType: 1 shows the back-office label and any other
            // value shows the plain cancelled label. Codes not listed here give an empty label.
            tv_state.text =
                when (classState) {
                    1 -> "约课"
                    2 -> "已预约"
                    3 -> "已上课"
                    4 -> "旷课"
                    5 -> if (bean.cancelType == 1) "后台"
                    else "已取消"
                    6 -> "扣课"
                    10 -> "上课中"
                    else -> ""
                }


            // The ARGB literals are Long values, so they are turned into Int. States with no
            // colour, such as 1, fall back to 0, which is a fully transparent tint.
            val backgroundTintColor =
                when (classState) {
                    2 -> 0xFF1AA6B7
                    3 -> 0xFFCCCCCC
                    4 -> 0xFFFF5A64
                    5 -> 0xFFCCCCCC
                    6 -> 0xFFCCCCCC
                    10 -> 0xFFFF5A64
                    else -> null
                }?.toInt() ?: 0

            //  标识
            tv_state.backgroundTintList = ColorStateList.valueOf(backgroundTintColor)


            //  加入课堂
            btn_joinLive.backgroundTintList =
                if (classState == 10) ColorStateList.valueOf(0xFF1AA6B7.toInt())
                else ColorStateList.valueOf(0xFFCCCCCC.toInt())

            //  加入课堂
            btn_joinLive.setOnClickListener { openLive(bean.tableId) }

            //  课后作业
            btn_homework.setOnClickListener {
                //    练习题
                practice(
                    QuestionActivity.QuestionType.Type2,
                    "课后作业",
                    bean.unitId
                )
            }

            //  回放
            btn_playback.setOnClickListener {
                lookVideo(bean.tableId)
            }

            //  预约
            btn_appointment.setOnClickListener {
                requireContext().startActivity(Intent(requireContext(), AppointmentActivity::class.java))
            }

            //  点击班课列表进入查看班课课程内详情
            setOnClickListener {
                // The detail screen opens only on the not-booked and booked tabs, and only when
                // detailDisabled is not 1.
                if (type != Type2.Truant && type != Type2.Cancel && bean.detailDisabled != 1)
                    CourseDetailActivity.start(requireContext(), bean.courseId)
            }

            // Rows are recycled, so every optional view is hidden first. Without this, views shown
            // for a previous record would stay visible.
            listOf(
                tv_className,
                iv_teacherHead,
                tv_time,
                btn_appointment,
                tv_teacherName,
                tv_state,
                btn_joinLive,
                btn_homework,
                btn_playback,
                tv_cancelTime,
                v_bottom
            ).forEach { it.visibility = View.GONE }
            when (type) {
                Type2.Not -> {
                    // On the not-booked tab, records that are booked (2) or in class (10) show the
                    // teacher, state and join controls. Every other state shows only the name and
                    // the booking button.
                    if (bean.state == 10 || bean.state == 2) {//  上课中 和 已预约
                        listOf(
                            tv_className,
                            iv_teacherHead,
                            tv_time,
                            tv_teacherName,
                            tv_state,
                            btn_joinLive,
                            v_bottom
                        ).forEach { it.visibility = View.VISIBLE }
                    } else {
                        listOf(
                            tv_className,
                            btn_appointment
                        ).forEach { it.visibility = View.VISIBLE }
                    }
                }
                Type2.Has -> {
                    listOf(
                        tv_className,
                        iv_teacherHead,
                        tv_time,
                        tv_teacherName,
                        btn_homework,
                        btn_playback,
                        v_bottom
                    ).forEach { it.visibility = View.VISIBLE }
                }
                Type2.Truant -> {
                    listOf(
                        tv_className,
                        iv_teacherHead,
                        tv_time,
                        tv_teacherName,
                        tv_state,
                        v_bottom
                    ).forEach { it.visibility = View.VISIBLE }
                }
                Type2.Cancel -> {
                    listOf(
                        tv_className,
                        iv_teacherHead,
                        tv_time,
                        tv_teacherName,
                        tv_state,
                        tv_cancelTime,
                        v_bottom
                    ).forEach { it.visibility = View.VISIBLE }
                }
            }
        }


    //  回放
    private fun lookVideo(tableId: Int) = loadingDialog()
        .launchWithLoading(this@ClassTypeListFragment) {
            // Fetches the playback room credentials and hands them straight to LiveNavigator,
            // while the loading dialog is shown.
            val lookInfo = CourseApiService.lookVideo(tableId).data()
            //  回放直播间
            LiveNavigator.open(
                requireActivity(),
                lookInfo.roomId,
                lookInfo.token,
                lookInfo.userId,
                lookInfo.nickname,
                lookInfo.role
            )
        }

    //  加入课堂
    private fun openLive(tableId: Int) = loadingDialog()
        .launchWithLoading(this@ClassTypeListFragment) {
            CourseApiService.getLiveInfo(tableId).data()
                .apply {
                    // Status 1 means the room can be joined. Any other status shows the server
                    // message as a toast instead.
                    if (status == 1) {
                        LiveNavigator.open(requireActivity(), roomId, token, userId, nickname, role)
                    } else {
                        showShortToast(message)
                    }
                }
        }

    //    练习题
    private fun practice(type: QuestionActivity.QuestionType, title: String, unitId: Int) =
        loadingDialog().launchWithLoading(this) {
            // Starts the homework screen for the unit inside the same loading wrapper used by the
            // network calls.
            QuestionActivity.start(requireContext(), type, title, unitId)
        }

    // Nothing is fetched here; rows arrive only through setData.
    override fun lazyLoadData() {

    }

    // The records are submitted first. An empty input is then replaced by a single EmptyListItem,
    // so the list shows the placeholder row instead of nothing.
    fun setData(data: List<ClassBean>) {
        adapter.submitList(
            arrayListOf<ListItem>().apply {
                addAll(
                    data.map { bean -> BeanListItem(bean) }
                )
            }
        )

        if (data.isEmpty())
            adapter.submitList(listOf(EmptyListItem()))
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(
            R.layout.main_appointment_fragment_class_type_list_fragment,
            container,
            false
        )
    }

    override fun initView() {
        recyclerView
            .apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                // A vertical, non-reversed list so that row order matches the timeline numbering.
                layoutManager = LinearLayoutManager(this@ClassTypeListFragment.context, LinearLayoutManager.VERTICAL, false)
                adapter = this@ClassTypeListFragment.adapter
            }

    }

    companion object {
        private const val bundle_type = "bundle_type"

        /**
         * Stores the tab in the arguments so that the lazy type can read it back.
         */
        fun newInstance(type: Type2): ClassTypeListFragment {
            val fragment = ClassTypeListFragment()
            val bundle = Bundle()
            bundle.putSerializable(bundle_type, type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
