/*
 * Shows a full-width comment input sheet pinned to the bottom of the screen, with no title, no
 * dimming and the soft keyboard kept visible, and passes the trimmed text to the submit callback.
 * showReply opens it. It stores the target comment and the reply flag, which the submit button
 * later passes along, and sets the hint. Clicking submit calls submit and then dismisses. The
 * field is emptied only by clearInput, so text stays between openings unless the caller clears it.
 */
package app.comment.dialog2

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.video.api.model.Comment.Comment
import com.minonix.app.R

class CommentInputDialog(context: Context,  submit: (content:String, comment:Comment?, isReply: Boolean)->Unit ) : Dialog(context) {
  private var comment: Comment? = null
  private var isReply = false

  init {
    // requestWindowFeature has to run before setContentView, which is why it comes first in init.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    window?.setGravity(Gravity.BOTTOM)

    val mView = layoutInflater.inflate(R.layout.hxsdk_video_video_detail_comment_input_dialog, null )
    val dm = context.resources.displayMetrics
    // The width is the screen width in pixels, so the sheet spans the whole bottom edge.
    setContentView(mView, ViewGroup.LayoutParams(dm.widthPixels,  LinearLayout.LayoutParams.WRAP_CONTENT))
    setCancelable(true)
    setCanceledOnTouchOutside(true)
    val lp = this.window?.attributes
    lp?.dimAmount = 0.0f
    lp?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
    this.window?.attributes = lp
    findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        val et_text = findViewById<EditText>(R.id.et_text)
        val text = et_text.text.toString().trim()
        // Blank input is not filtered, so an entry made only of spaces reaches submit as an empty
        // string.
        submit(text, comment, isReply)
        dismiss()
      }
    })

  }

  override fun dismiss() {
    super.dismiss()
  }

  fun clearInput() {
    val et_text = findViewById<EditText>(R.id.et_text)
    et_text.setText("")
  }

  fun showReply(comment: Comment?, isReply: Boolean) {
    // The dialog shows before comment and isReply are stored; the click handler reads them only on
    // submit, so this order still works.
    super.show()

    this.comment = comment
    this.isReply = isReply
    val et_text = findViewById<EditText>(R.id.et_text)
    et_text.hint = if (comment == null) {
      "来说点什么吧~"
    } else {
      "回复 ${comment.nickname}"
    }

  }
}
