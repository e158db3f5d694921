/*
 * Shows an untitled comment box pinned to the bottom of the screen, with a transparent background
 * and no dimming, and passes trimmed, non-empty text plus a parent id to a callback supplied by
 * the caller. Every show() resets the parent id to 0, so showForParent sets its id only after
 * show() returns. Pressing back inside the comment field dismisses the whole dialog.
 */
package app.comment.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.EditTextBack

/**
 * The callback takes the dialog as its receiver, so it can call clearText or dismiss; submitting
 * does neither by itself.
 */
class CommentDialog(context: Context,private val sendComment: CommentDialog.(text: String, parentId: Int) -> Unit) :
    Dialog(context) {
    private var parentId = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        val content = layoutInflater.inflate(
            R.layout.learn_special_video_activity_comment_fragment_comment_dialog,
            null
        )
        val dm = context.resources.displayMetrics
        val width = dm.widthPixels
        // The width comes from the display metrics, so the content spans the full screen width.
        content.also { setContentView(it, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)) }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val layoutParams = window?.attributes
        layoutParams?.dimAmount = 0.0f
        layoutParams?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        window?.attributes = layoutParams
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            submitComment()
        }
        findViewById<EditTextBack>(R.id.et_comment).onBackListener=DismissOnBack()
    }

    private fun submitComment() {
        val s_comment = findViewById<EditTextBack>(R.id.et_comment).text.toString().trim()
        // Whitespace-only input such as "   " trims to empty and sends nothing.
        if (s_comment.isEmpty()) return
        sendComment(this, s_comment, parentId)

    }

    fun clearText() {
        findViewById<EditTextBack>(R.id.et_comment).setText("")
    }

    override fun show() {
        super.show()
        // Posting defers the focus request until the field is attached and laid out after show().
        findViewById<EditTextBack>(R.id.et_comment).post {
            findViewById<EditTextBack>(R.id.et_comment).requestFocus()
        }
        parentId = 0
    }

    fun showForParent(parentId: Int) {
        show()
        // This has to come after show(), which would otherwise overwrite it with 0.
        this.parentId = parentId
    }

    override fun dismiss() {
        super.dismiss()
    }

    // Closes the dialog when the back key is pressed inside the comment field
    inner class DismissOnBack : (EditText) -> Unit {
        override fun invoke(editText: EditText) {
            dismissDialog(editText)
        }
        fun dismissDialog(editText: EditText) {
            this@CommentDialog.dismiss()
        }
    }
}
