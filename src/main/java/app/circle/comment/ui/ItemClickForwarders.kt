package app.circle.comment.ui

import android.view.View

/** A click on a comment's text counts as a click on the comment row. */
class CommentContentClickListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        itemView.performClick()
    }
}

/** A click on a reply's text counts as a click on the reply row. */
class ReplyClickListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        itemView.performClick()
    }
}
