/*
 * Shows a confirmation dialog for cancelling a booked course. showCancelConfirm opens it, writes a
 * message that includes the remaining cancellation count, and wires two buttons. The no button
 * only dismisses, while the yes button dismisses and then runs the yes callback.
 */
package app.learn.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

class CancelAppointmentDialog(context: Context): Dialog(context) {
  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawableResource(android.R.color.transparent)

    setContentView(R.layout.learn_cancel_appointment_dialog)

  }

  fun showCancelConfirm(num: Int, yes: (() -> Unit)) {
    super.show()
    val tv_msg = findViewById<TextView>(R.id.tv_msg)
    val msg = "开课前四小时内取消课程次数为5次，超过5次将扣除课时；旷课将直接扣除课时。（您还剩${num}次）     是否确定取消"
    tv_msg.text = msg
    // Both listeners are set again on each call, so every showing uses the latest yes callback.
    findViewById<TextView>(R.id.btn_no).setOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        dismiss()
      }

    })
    findViewById<TextView>(R.id.btn_yes).setOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        dismiss()
        yes.invoke()
      }

    })

  }

}
