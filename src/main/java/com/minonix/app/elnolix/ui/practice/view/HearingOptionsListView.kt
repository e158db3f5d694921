/*
 * Shows answer options as wrapping chips in a flexbox row, lets the user toggle several of them,
 * and reports the selected option texts through onItemClick after each tap. setData resets result
 * mode and both selection lists, then submits the options to the adapter. update only switches
 * result mode. Selection lives in two parallel lists: the option texts, and keys made of text plus
 * adapter position.
 */
package com.minonix.app.elnolix.ui.practice.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.test.model.TestQuestion2
import app.tree.SimpleAdapter as ItemAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.minonix.app.R

class HearingOptionsListView(context: Context, attrs: AttributeSet?) : RecyclerView(context,
    attrs) {
    /**
     * While true, a tap only sets the highlighted background and returns, leaving both selection
     * lists unchanged and skipping onItemClick.
     */
    private var isShowResult:Boolean = false;
    private val adapter =
        ItemAdapter<TestQuestion2.AnswerOption>().addHolderItemType(TestQuestion2.AnswerOption::class.java, R.layout.hearing_options_listview) { item, holder ->
            val position = holder.adapterPosition
            val itemView = findViewById<TextView>(R.id.tv_hearing_options)
            itemView.text = item.option
            // The background comes from the stored key, so a recycled or rebound row shows its own
            // selection state again.
            itemView.setBackgroundResource(if (selectedpostion.contains(item.option+position)) R.drawable.question_item_wrong_bg else R.drawable.question_item_wrong_bg2)
            setOnClickListener {
                if(isShowResult){
                    findViewById<TextView>(R.id.tv_hearing_options).setBackgroundResource(R.drawable.question_item_wrong_bg)
                    return@setOnClickListener
                }
                // Selection keys combine the option text with its position
                if(selectedpostion.size<0){
                    selectedpostion.add(item.option+position)
                    findViewById<TextView>(R.id.tv_hearing_options).setBackgroundResource(R.drawable.question_item_wrong_bg)
                    selectedItem.add(item.option)
                }else{
                    // A tap on an already selected row removes both its key and its text, and
                    // clears the highlight.
                    if(selectedpostion.contains(item.option+position)){
                        selectedpostion.remove(item.option+position)
                        selectedItem.remove(item.option)
                        itemView.setBackgroundResource(R.drawable.question_item_wrong_bg2)
                    }else{
                        selectedpostion.add(item.option+position)
                        selectedItem.add(item.option)
                        findViewById<TextView>(R.id.tv_hearing_options).setBackgroundResource(R.drawable.question_item_wrong_bg)
                    }
                }

                // The callback gets the selectedItem list itself, not a copy.
                onItemClick(selectedItem)
            }
        }

    init {
        // Nested scrolling is off, so scroll gestures are not passed to a scrolling parent as
        // nested scrolls.
        this.setNestedScrollingEnabled(false);
        layoutManager =
            FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        setAdapter(adapter)
    }

    /**
     * Option texts in the order they were selected.
     */
    private var selectedItem: ArrayList<String> = arrayListOf<String>()
    /**
     * Keys of option text plus position, used to tell rows with the same text apart.
     */
    private var selectedpostion: ArrayList<String> = arrayListOf<String>()

    var onItemClick: (List<String>) -> Unit = {}

    var addItem: (String) -> Unit = {}
    var removeItem: (String) -> Unit = {}

    fun setData(list: ArrayList<TestQuestion2.AnswerOption>,isShowResult: Boolean=false) {
        this.isShowResult =isShowResult
        // Both lists are cleared before the new options are submitted, so keys from an earlier
        // list cannot match rows in the new one.
        selectedItem.clear()
        selectedpostion.clear()
        adapter.submitList(list)
    }

    fun update(isShowResult: Boolean=false) {
        // Only the flag changes here; rows that are already bound keep their backgrounds until the
        // next tap or rebind.
        this.isShowResult =isShowResult
    }
}
