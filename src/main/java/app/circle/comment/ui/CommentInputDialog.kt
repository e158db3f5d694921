/*
 * Shows a bottom-anchored comment input dialog over the given activity and passes what the user
 * types to an OnCommentListener. A caller opens it with showInput, which stores the post, comment
 * and user ids and sets the hint. When the send button is tapped, it reads those stored ids
 * together with the trimmed text, passes them to sendComment, then closes the dialog. Pressing
 * back in the text field also closes it. A second path, submitComment, posts through RingApi
 * directly: it sets the listener's loading state around the request and broadcasts the new comment
 * on success.
 */
package app.circle.comment.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.common.api.dataOrNull
import app.minonix.ring.api.RingApi
import app.toast.showShortToast
import app.ui.circle.broadcast.PostActionReceiver
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.EditTextBack
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CommentInputDialog(
    val activity: Activity,
    val onListener: OnCommentListener
) :
    Dialog(activity) {
    /**
     * These fields keep their defaults until showInput overwrites them, and the send button reads
     * them only at tap time.
     */
    private var postsId: Int = 0 // 动态的id，方便呈现
    private var commentId: Int = 0
    private var userId: Int = 0 // 评论时带进去
    private var nickName: String = "" // 回复谁的评论
    private var circleId: Int = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent);
        getWindow()?.setGravity(Gravity.BOTTOM)
        val view = layoutInflater.inflate(R.layout.circle_posts_comment_input_dialog, null)
        // The content width is the full screen width in pixels, so with bottom gravity the panel
        // spans the screen from edge to edge.
        setContentView(
            view,
            ViewGroup.LayoutParams(context.resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val layoutParams = window?.attributes
        // A dim amount of zero leaves the content behind the dialog undarkened, and the input mode
        // asks for the keyboard to be shown whenever the window gets focus.
        layoutParams?.dimAmount = 0f;
        layoutParams?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        window?.attributes = layoutParams
        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            val content = findViewById<EditTextBack>(R.id.et_comment).text.toString().trim()
            // Blank input is ignored and the dialog stays open; for example, "   " trims to an
            // empty string.
            if (content.isEmpty()) {
                return@setOnClickListener
            }
            onListener.sendComment(postsId, commentId, userId, content)
            dismiss()
        }
        // EditTextBack reports the back key to this callback, which closes the dialog.
        findViewById<EditTextBack>(R.id.et_comment).onBackListener = { _: EditText ->
                dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    @SuppressLint("CheckResult")
    private fun submitComment() {
        val edittext = findViewById<EditTextBack>(R.id.et_comment)
        val content = edittext.text.toString().trim()
        if (content.isEmpty()) {
            return;
        }
        onListener.setLoading(true)
        // MainScope runs on the main dispatcher, so the result can update views directly, and
        // loading is cleared before either outcome is handled.
        MainScope().launch {
            RingApi.commentOnDongtai(
                postsId,
                commentId,
                userId,
                content,
            ).dataOrNull().let {
                onListener.setLoading(false)
                if (it == null) context.showShortToast("内容发送失败，请重新发送")
                else {
                    findViewById<EditTextBack>(R.id.et_comment).setText("")
                    // The dismiss is posted to the field's message queue, so it runs after the
                    // text clear has been processed.
                    findViewById<EditTextBack>(R.id.et_comment).post {
                        dismiss()
                    }
                    PostActionReceiver.BROADCASTER.sendAddComment(getContext())
                }
            }
        }
    }

    fun showInput(circleId: Int, postsId: Int, userId: Int, commentId: Int, nickName: String) {
        // Returns without showing when the activity is finishing, since the dialog would attach to
        // a window that is being torn down.
        if (activity.isFinishing) return
        super.show()
        this.postsId = postsId
        this.userId = userId
        this.commentId = commentId
        this.nickName = nickName
        this.circleId = circleId
        // For example, commentId 0 shows the plain post hint, while commentId 5 with nickName "A"
        // formats the reply hint with "A".
        if (commentId == 0) {
            findViewById<EditTextBack>(R.id.et_comment).setHint(R.string.circle_posts_comment_input_hint)
        } else {
            findViewById<EditTextBack>(R.id.et_comment).hint =
                context.resources.getString(R.string.circle_posts_comment_reply_input_hint, nickName)
        }
    }

    interface OnCommentListener {
        fun sendComment(postsId: Int, commentId: Int, userId: Int, commentContent: String)
        fun setLoading(loading: Boolean)
    }

}
