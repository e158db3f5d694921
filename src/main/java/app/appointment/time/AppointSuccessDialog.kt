/*
 * Shows a dialog with no title and a transparent window background, in one of two states chosen by
 * type, and reports the user's choice through onClick. Type 0 shows the success panel; any other
 * value shows the test panel instead. The test panel passes 1 and the view-class button passes 0,
 * each calling onClick and then closing the dialog, while the cancel button closes it without a
 * callback.
 */
package app.appointment.time

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.minonix.app.R

class AppointSuccessDialog(context: Context, type: Int = 0, onClick: (Int) -> Unit) : Dialog(context){
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        var view = layoutInflater.inflate(R.layout.appoint_success_dialog, null)
        setContentView(
           view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The back key and taps outside the dialog also close it, and they never call onClick.
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // type == 0 预约成功
        if(type == 0) {
            view.findViewById<View>(R.id.ll_successful).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_to_test).visibility = View.GONE
        }else{
            view.findViewById<View>(R.id.ll_successful).visibility = View.GONE
            view.findViewById<View>(R.id.ll_to_test).visibility = View.VISIBLE

        }

        // 前往做试卷
        view.findViewById<View>(R.id.ll_to_test).setOnClickListener {
            // The whole test panel takes the tap, so it only responds when type is not 0 and the
            // panel is visible.
            onClick(1)
            dismiss()
        }

        // 查看课程
        view.findViewById<View>(R.id.btn_chakanclass).setOnClickListener {
            onClick(0)
            dismiss()
        }

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }
}
