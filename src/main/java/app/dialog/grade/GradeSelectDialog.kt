/*
 * Shows a bottom sheet that lists the given grades under a title and passes the picked item's name
 * to the caller after closing the sheet. All the wiring happens in init, so the sheet is ready to
 * show as soon as it is constructed.
 */
package app.dialog.grade

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import app.profile.model.Grade
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.minonix.app.R
import com.privelix.ui.account.login.SelectGradeListRecycleView

class GradeSelectDialog(
    context: Context,
    date: ArrayList<Grade>,
    text: String = "请选择班级",
    private val onCallback: (name: String) -> Unit
) :
    BottomSheetDialog(context, R.style.BottomSheetDialog) {

    init {
        // Inflating with a null parent is fine here, because setContentView attaches the view to
        // the sheet's own container.
        val view = LayoutInflater.from(context).inflate(
            R.layout.select_gradelist_dialog,
            null
        )
        setContentView(view)

        view.findViewById<TextView>(R.id.text_title).text = text

        view.findViewById<SelectGradeListRecycleView>(R.id.selectGradeListRecycleView)
            .setDate(date)

        // The sheet is dismissed before onCallback runs, so it is already closing when the caller
        // receives the picked name.
        view.findViewById<SelectGradeListRecycleView>(R.id.selectGradeListRecycleView)
            .itemOnclick = {
                dismiss()
                onCallback(it)
            }

    }


}
