/*
 * Shows a bottom sheet listing time slots so the user can drop slots by tapping them and pick a
 * repeat mode, then passes that mode to onCallback on confirm. The date list is the caller's own
 * ArrayList, and it is edited in place. Three option panels each set selectedType to 1, 2 or 3,
 * highlight themselves, grey the other two and show a matching hint. The first panel is clicked in
 * code during setup, so mode 1 is both the stored value and the look when the sheet opens.
 */
package app.appointment.time

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.schedule.model.TimeSlot
import app.time.DeleteTimeHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.minonix.app.R
import com.minonix.app.ui.main.bookclass.teacher.TeacherDetailActivity
import com.minonix.app.ui.main.bookclass.view.WordListView

class SelectTimeDialog(
    context: Context,
    date: ArrayList<TimeSlot>,
    onCallback: (Int)->Unit,
):BottomSheetDialog(context, R.style.BottomSheetDialog)
{
    // 1(后续1周), 2(后续4周), 3(每周)
    private var selectedType = 1

    private var callback = onCallback
    init {
        var view = LayoutInflater.from(context).inflate(R.layout.select_time_dialog, null)
        setContentView(view)

        // The list view gets the same list object that the item-click handler later shrinks and
        // passes back in.
        view.findViewById<WordListView>(R.id.wordListView).setData(date)
        view.findViewById<WordListView>(R.id.wordListView).setOnItemClick { it ->
            // remove the first slot whose label contains the clicked text
            for(item in date){
                // A slot matches when its joined label contains the clicked text: dateLabel "Mon"
                // and timeLabel "10:00" give "Mon 10:00", which contains a click on "Mon 10:00".
                // Only the first match in list order is removed.
                if((item.dateLabel + " " + item.timeLabel).contains(it)) {
                    date.remove(item)
                    // Leaving the loop right after remove is required, because the for-each
                    // iterator would throw ConcurrentModificationException on its next step after
                    // the list changed.
                    break
                }
            }
            // The view is redrawn from the already-shortened list; if the loop found no match, it
            // shows the same slots again.
            view.findViewById<WordListView>(R.id.wordListView).setData(date)

            // The reset runs after every tap, whether or not a slot was removed.
            DeleteTimeHolder.reset()
        }

        if(context is TeacherDetailActivity){

            view.findViewById<LinearLayout>(R.id.ll_class_select).visibility = View.GONE
            view.findViewById<TextView>(R.id.text_title).text = "确认上课时间"
        }else{

            view.findViewById<LinearLayout>(R.id.ll_class_select).visibility = View.GONE
            view.findViewById<TextView>(R.id.text_title).text =  "确认上课时间"
        }


        // Each of the three handlers follows the same pattern: time_choose_bg2 and text43a7b8 mark
        // the chosen option, time_choose_bg and texta8a8a8 mark the others. A new option must
        // update all three panels in the same way.
        view.findViewById<ConstraintLayout>(R.id.weeks_choose).setOnClickListener {
            selectedType = 1
            view.findViewById<ConstraintLayout>(R.id.weeks_choose).setBackgroundResource(R.drawable.time_choose_bg2)
            view.findViewById<ConstraintLayout>(R.id.month_choose).setBackgroundResource(R.drawable.time_choose_bg)
            view.findViewById<ConstraintLayout>(R.id.class_choose).setBackgroundResource(R.drawable.time_choose_bg)

            view.findViewById<TextView>(R.id.text_weeks).setTextColor(context.resources.getColor(R.color.text43a7b8))
            view.findViewById<TextView>(R.id.text_month).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_class).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_type).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.text_type).text = "后续1周将按照下面您所选的时间安排课程"
        }

        view.findViewById<ConstraintLayout>(R.id.month_choose).setOnClickListener {
            selectedType = 2
            view.findViewById<ConstraintLayout>(R.id.weeks_choose).setBackgroundResource(R.drawable.time_choose_bg)
            view.findViewById<ConstraintLayout>(R.id.month_choose).setBackgroundResource(R.drawable.time_choose_bg2)
            view.findViewById<ConstraintLayout>(R.id.class_choose).setBackgroundResource(R.drawable.time_choose_bg)

            view.findViewById<TextView>(R.id.text_weeks).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_month).setTextColor(context.resources.getColor(R.color.text43a7b8))
            view.findViewById<TextView>(R.id.text_class).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_type).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.text_type).text = "后续4周将按照下面您所选的时间安排课程"
        }

        view.findViewById<ConstraintLayout>(R.id.class_choose).setOnClickListener {
            selectedType = 3
            view.findViewById<ConstraintLayout>(R.id.weeks_choose).setBackgroundResource(R.drawable.time_choose_bg)
            view.findViewById<ConstraintLayout>(R.id.month_choose).setBackgroundResource(R.drawable.time_choose_bg)
            view.findViewById<ConstraintLayout>(R.id.class_choose).setBackgroundResource(R.drawable.time_choose_bg2)

            view.findViewById<TextView>(R.id.text_weeks).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_month).setTextColor(context.resources.getColor(R.color.texta8a8a8))
            view.findViewById<TextView>(R.id.text_class).setTextColor(context.resources.getColor(R.color.text43a7b8))
            view.findViewById<TextView>(R.id.text_type).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.text_type).text = "后续每周将按照下面您所选的时间安排课程"
        }

        // Without this call no panel would look selected and text_type would keep its layout
        // default, even though selectedType is already 1.
        view.findViewById<ConstraintLayout>(R.id.weeks_choose).callOnClick()

        view.findViewById<TextView>(R.id.tv_true).setOnClickListener {
            // The sheet closes before the callback runs, so the caller gets selectedType after the
            // sheet is gone. Closing by swipe or outside tap skips the callback entirely.
            dismiss()
            callback(selectedType)
        }
    }

}
