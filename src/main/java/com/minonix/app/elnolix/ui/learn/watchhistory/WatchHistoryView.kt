/*
 * Wraps a watch-history list inflated from a layout, passing its item-click and id add/remove
 * events outward through three replaceable callback properties. Calls for edit mode, select-all
 * and new data go down to that list. A host assigns the callbacks, then calls setDate with
 * records, and later uses isEditor or setUpdate to change the list's edit and select-all state.
 */
package com.minonix.app.elnolix.ui.learn.watchhistory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.minonix.api.model.VideoRecord
import com.minonix.app.R

class WatchHistoryView(context: Context, attrs: AttributeSet?) : FrameLayout(context,attrs){
    init {
        //布局
        View.inflate(context,R.layout.watch_history_view,this)
        // Each lambda reads the property only when it is invoked, so callbacks assigned after
        // construction still get events; this matters because init runs before the property
        // initializers below.
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .setAddId = {
                setAddId(it)
            }
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .setRemoveId = {
                setRemoveId(it)
            }
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .clickItem = {
                clickItem(it)
            }
    }

    /***
     * 将是否是编辑状态传给列表
     * */
    fun isEditor(isAllCheck : Boolean = false){
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .isEditor(isAllCheck)
    }


    /***
     * 根据传入的集合是否为空切换空布局的显示
     * 然后将集合传给列表
     * */
    fun setDate(livedate: List<VideoRecord>, isEditor : Boolean = false){
        // With records, the zuijin heading shows and genzao stays hidden; an empty list hides both
        // headings and shows the empty layout instead.
        if(livedate.isNotEmpty()){
            findViewById<TextView>(R.id.zuijin).visibility = View.VISIBLE
            findViewById<TextView>(R.id.genzao).visibility = View.GONE
            findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.zuijin).visibility = View.GONE
            findViewById<TextView>(R.id.genzao).visibility = View.GONE
            findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        }
        // The list gets the records in both branches, after the visibility changes.
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .setDate(livedate,0, isEditor = isEditor)
    }

    /***
     * 根据全选按钮的状态更新列表
     * isAllCheck=true 全选状态
     * isAllCheck=false 不是全选状态
     * 默认不是全选状态
     * */
    fun setUpdate(isAllCheck : Boolean = false){
        findViewById<WatchHistoryRecycleView>(R.id.Recently_live)
            .setUpdate(isAllCheck)
    }

    //列表项点击的回调
    var clickItem : (item : VideoRecord) -> Unit = {}
    //列表项id移除的回调
    var setRemoveId : (id : Int) -> Unit = {}
    //列表项id添加的回调
    var setAddId : (id : Int) -> Unit = {}
}
