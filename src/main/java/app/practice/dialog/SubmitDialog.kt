/*
 * Confirmation dialog showing a title and message on a transparent background. Back press or an
 * outside touch cancels it, Cancel only dismisses it, and OK runs onClick and then dismisses it.
 */
package app.practice.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

class SubmitDialog(context: Context, title: String, content: String, onClick:()->Unit): Dialog(context){

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val v = layoutInflater.inflate(R.layout.submit_dialog,null)
        setContentView(v,ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Looking views up on the dialog works only because setContentView ran just above; before
        // that these lookups would find no views.
        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent.text = content
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        v.findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        v.findViewById<View>(R.id.tvOk).setOnClickListener {
            onClick()
            dismiss()
        }
    }
}
