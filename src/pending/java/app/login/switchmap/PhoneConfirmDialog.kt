/*
 * Shows a confirmation dialog with a message, a partly masked phone number and two buttons whose
 * labels and handlers are supplied on each showConfirm call. The constructor inflates the layout
 * once and wires both buttons and the cancel listener to the mutable callback fields. showConfirm
 * then replaces those fields and texts, so each call decides what the buttons do.
 */
package app.login.switchmap

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

/**
 * Handlers run with the dialog as receiver, so they can call dismiss() or other Dialog members
 * directly.
 */
private typealias OkHandle = Dialog.() -> Unit

private typealias CancelHandle = Dialog.() -> Unit

class PhoneConfirmDialog(context: Context) : Dialog(context) {
    /**
     * Empty defaults make a click before any showConfirm call do nothing.
     */
    private var okCallback: OkHandle = {}
    private var cancelCallback: CancelHandle = {}
    private val msgView: TextView
    private val phoneView: TextView
    private val changePasswordButton: TextView
    private val ignoreButton: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        val view =
            getLayoutInflater().inflate(R.layout.account_login_safe_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Because the dialog is not cancelable, back presses and outside taps do not close it; the
        // cancel listener then fires only when cancel() is called in code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        phoneView = view.findViewById<TextView>(R.id.tv_phone)
        changePasswordButton = view.findViewById<TextView>(R.id.btn_changePassword)
        ignoreButton = view.findViewById<TextView>(R.id.btn_ignore)
        msgView = view.findViewById<TextView>(R.id.tv_msg)
        changePasswordButton.setOnClickListener {
            okCallback(this)
        }
        ignoreButton.setOnClickListener { cancelCallback(this) }
        setOnCancelListener { cancelCallback(this) }
    }

    /**
     * 显示确认提示框
     *
     * @param phone        手机号
     * @param msg          提示文字
     * @param okString     确认文字
     * @param cancelString 取消文字
     * @param ok           确定按钮回调事件
     * @param cancel       取消按钮回调事件
     */
    fun showConfirm(
        phone: String,
        msg: String,
        okString: String,
        cancelString: String,
        ok: OkHandle,
        cancel: CancelHandle
    ) {
        // The views already exist from the constructor, so texts and handlers set after show()
        // still change what is displayed and what the buttons do.
        super.show()
        okCallback = ok
        cancelCallback = cancel
        changePasswordButton.setText(okString)
        ignoreButton.setText(cancelString)
        msgView.setText(msg)
        // Numbers that are empty or shorter than seven characters are shown as they are.
        if (TextUtils.isEmpty(phone) || phone.length < 7) {
            phoneView.setText(phone)
        } else {
            // Keeps the first three characters and everything from index 7 on, replacing indices 3
            // to 6 with four asterisks: 12345678901 becomes 123****8901.
            val s = phone.subSequence(0, 3).toString() + "****" + phone.substring(7)
            phoneView.setText(s)
        }
    }
}
