/*
 * Shows watch-history records as a vertical list: each row has a progress bar, played and total
 * time, a cover image, a title and the time it was watched. In edit mode each row also shows a
 * checkbox. The checked ids are kept in checkIdList, and the host learns of each change through
 * setAddId and setRemoveId. setDate loads the records, isEditor shows or hides the checkboxes, and
 * setUpdate selects or clears every row. Every method that changes state then refreshes the
 * adapter, so each row's checkbox is rebuilt from that state when it is bound.
 */
package com.minonix.app.elnolix.ui.learn.watchhistory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrl
import app.minonix.api.model.VideoRecord
import app.tree.SimpleAdapter
import com.minonix.app.R
import kotlinx.android.synthetic.main.watch_history_item.view.*
import java.text.SimpleDateFormat
import java.util.Date

//记录数据view
class WatchHistoryRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    //是否处于编辑状态
    var isEditor = false

    var type = 0

    //是否全选
    var isAllCheck: Boolean = false

    //选择的id集合
    private var checkIdList = arrayListOf<Int>()

    /**
     * Built once in init with a single row layout. All row rendering and checkbox logic lives in
     * its bind lambda.
     */
    private var simpleAdapter: SimpleAdapter<VideoRecord>
    //所有数据集合
    private var date = arrayListOf<VideoRecord>()

    //点击事件
    var clickItem: (item: VideoRecord) -> Unit = {}
    /**
     * Called on every bind of an unchecked row while isAllCheck is false, and when a checkbox click
     * unchecks a row.
     */
    var setRemoveId:(id:Int)->Unit={}
    /**
     * Called when a bind happens under select-all, and when a click checks a row.
     */
    var setAddId:(id:Int)->Unit={}

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        isNestedScrollingEnabled=false
        overScrollMode = View.OVER_SCROLL_NEVER
        // The progress ratio is playPosition divided by duration. For example, 30 and 120 give
        // 0.25. A zero duration shows 0 instead of dividing by zero. Both values are multiplied by
        // 1000 before stringForTime, so they are treated as seconds.
        simpleAdapter = SimpleAdapter<VideoRecord>()
            .addItemType(VideoRecord::class.java, R.layout.watch_history_item) { item ->
                //进度条
                lineProgress.setProgress(if (item.duration == 0) 0f else item.playPosition * 1.0f / item.duration)
                //时间
                time_difference.text = "${stringForTime(item.playPosition * 1000L)}/${stringForTime(item.duration * 1000L)}"
                //图片
                watch_history_Img.loadUrl(item.coverUrl)
                //标题
                title.text = item.title
                //观看时间
                tv_time.text = stampToDate(item.watchTime)
                //老师名称
                teachername.visibility = View.GONE

                //是否有编辑状态
                check_img.visibility = if (isEditor) View.VISIBLE else View.GONE

                // Selection is reapplied each time a row is bound, so refreshing after setUpdate
                // pushes select-all or clear-all to every bound row and to setAddId or
                // setRemoveId. A row the user checked stays checked when it is bound again.
                if (isAllCheck){
                    //选中图标
                    check_img.setImageResource(R.drawable.check_icon)
                    // Under select-all, each row adds its id and reports it every time it is
                    // bound. Rows that are never bound are not reported.
                    checkIdList.add(item.id)
                    setAddId(item.id)
                }else if (checkIdList.contains(item.id)){
                    check_img.setImageResource(R.drawable.check_icon)
                }else{
                    check_img.setImageResource(R.drawable.no_choose_icon)
                    checkIdList.remove(item.id)
                    setRemoveId(item.id)
                }
                //选择条件
                check_img.setOnClickListener {
                    // A click toggles the row. A checked id is removed and reported to
                    // setRemoveId, and any other id is added and reported to setAddId. When the
                    // list is empty, the row is simply checked.
                    if (checkIdList.size <= 0) {
                        checkIdList.add(item.id)
                        setAddId(item.id)
                        check_img.setImageResource(R.drawable.check_icon)
                    } else {
                        if (checkIdList.contains(item.id)){
                            checkIdList.remove(item.id)
                            setRemoveId(item.id)
                            check_img.setImageResource(R.drawable.no_choose_icon)
                        }else{
                            checkIdList.add(item.id)
                            setAddId(item.id)
                            check_img.setImageResource(R.drawable.check_icon)
                        }
                    }
                }

                //点击事件
                setOnClickListener {
                    clickItem(item)
                }
            }

        adapter = simpleAdapter
    }


    /**
     * Takes milliseconds. For example, 3725000 gives 3725 seconds, which is 1 hour, 2 minutes and
     * 5 seconds, so it returns "1:02:05". 125000 returns "02:05" because there are no hours.
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            String.format(
                "%d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    //设置可以编辑状态  true为 可以编辑
    fun isEditor(isEditor: Boolean = false) {
        // Rebinding every row makes each checkbox show or hide to match the new flag.
        this@WatchHistoryRecycleView.isEditor = isEditor
        simpleAdapter.notifyDataSetChanged()
    }

    /**
    @param date 数据集合
     **/
    fun setDate(date: List<VideoRecord>, type: Int, isEditor: Boolean = false) {
        this@WatchHistoryRecycleView.type = type
        this@WatchHistoryRecycleView.isEditor = isEditor
        // The view keeps its own copy in date, while the adapter receives the caller's list.
        this@WatchHistoryRecycleView.date.clear()
        this@WatchHistoryRecycleView.date.addAll(date)
        simpleAdapter.submitList(date)
    }

    /**
     * 全选与取消全选
     */
    fun setUpdate(isAllCheck: Boolean=false){
        this@WatchHistoryRecycleView.isAllCheck=isAllCheck
        // Clearing on false means the next bind finds no checked ids, so every bound row is
        // unchecked and reported through setRemoveId. On true the list is kept, and rows add
        // themselves again as they bind.
        if (!isAllCheck) checkIdList.clear()
        simpleAdapter.notifyDataSetChanged()
    }

    /**
    @param s 毫秒时间戳
     */
    fun stampToDate(s: String): String {
        // The watch time is a millisecond timestamp in a string. It is shown as month-day and
        // hour:minute:second in the default time zone. A non-numeric string makes toLong throw.
        val sdf = SimpleDateFormat("MM-dd HH:mm:ss")
        return sdf.format(Date(s.toLong()))
    }
}
