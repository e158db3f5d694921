/*
 * Shows a login-security prompt that the user cannot dismiss. It holds a masked phone number, a
 * message and two buttons whose labels and actions are supplied on each showConfirm call. The
 * listeners read the callback fields only when tapped, so showConfirm can replace the callbacks
 * after the listeners are wired. Neither button closes the dialog itself; each callback gets the
 * dialog as its receiver and decides whether to dismiss it.
 */
package app.dialog.safe

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

@SuppressLint("InflateParams")
class SafeLoginDialog(context: Context) : Dialog(context) {
  private val phoneText: TextView
  private val changePasswordButton: TextView
  private val ignoreButton: TextView
  private val msgText: TextView

  private var okCallback: Dialog.() -> Unit = {}
  private var cancelCallback: Dialog.() -> Unit = {}

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    window?.setBackgroundDrawableResource(android.R.color.transparent);
    //加载dialog布局
    val root = layoutInflater.inflate(R.layout.account_login_safe_dialog, null);
    setContentView(root, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Because the dialog is not cancelable, the cancel listener below fires only when cancel() is
    // called from code.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    phoneText = root.findViewById(R.id.tv_phone)
    changePasswordButton = root.findViewById(R.id.btn_changePassword)
    ignoreButton = root.findViewById(R.id.btn_ignore)
    msgText = root.findViewById(R.id.tv_msg)
    changePasswordButton.setOnClickListener {
      okCallback(this)
    }

    ignoreButton.setOnClickListener {
      cancelCallback(this)
    }
    setOnCancelListener {
      cancelCallback(this)
    }
    okCallback = {}
    cancelCallback = {}
  }


  fun showConfirm(
    phone:String,
    msg: String,
    okString: String,
    cancelString: String,
    ok: Dialog.() -> Unit,
    cancel: Dialog.() -> Unit,
  ) {
    this.show()
    okCallback = ok
    cancelCallback = cancel
    changePasswordButton.text = okString
    ignoreButton.text = cancelString
    msgText.text = msg

    // Mask the middle digits of the phone number when it is long enough
    if (phone.isEmpty() || phone.length < 7){
      phoneText.text = phone;
    }
    else {
      // For example, "13812345678" has indices 3 through 6 replaced and becomes "138****5678".
      phoneText.text  = phone.replaceRange(3,7,"****")
    }
  }

}
