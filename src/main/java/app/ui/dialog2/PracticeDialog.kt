/*
 * Shows a dialog whose layout is set in init, while its title and target id are filled only by
 * showUnit. showUnit stores the id and then shows the dialog. btn_practice passes the stored id to
 * practice and dismisses, and btn_next only dismisses.
 */
package app.ui.dialog2

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView

import com.minonix.app.R

/**
 * 测验对话框
 */
class PracticeDialog(context: Context, practice: (unitChildId: Int) -> Unit) : Dialog(context) {
    // 当前的
    private var unitChildId = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.main_home_fragment_live_end_dialog)
        findViewById<TextView>(R.id.btn_practice).setOnClickListener {
            // The field is read at click time, so this sends the id from the latest showUnit call,
            // or 0 if show() was called directly.
            practice(unitChildId)
            dismiss()
        }
        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            dismiss()
        }
    }

    fun showUnit(unitName: String, unitChildId: Int) {
        this.unitChildId = unitChildId
        findViewById<TextView>(R.id.tv_title).text = unitName
        super.show()
    }

}
