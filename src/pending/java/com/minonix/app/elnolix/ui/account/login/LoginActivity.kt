/*
 * Runs a login screen that offers either password login or SMS-code login through one phone field.
 * The loginType field decides which input blocks are shown by updateLoginLayout. The countdown
 * field is shared by sendCode and startCountdown so that a code cannot be requested again while
 * the timer runs. submit calls the matching UserApi login, stores the token and phone in
 * SessionStore and posts the login event. It then reports RESULT_OK and finishes, possibly after a
 * safety dialog and a re-login warning. The companion launchers forward every call to another
 * LoginActivity class.
 */
package com.minonix.app.elnolix.ui.account.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.bus.AudioCacheUtil
import app.bus.SessionStore
import app.events2.DataEventCenter
import app.shared.lib.core.net.data
import app.shared.lib.core.net.dataOrNull
import app.user.api.UserApi
import app.shared.lib.core.net.user.model.UserInfo
import app.shared.lib.core.onClickDone
import app.shared.lib.core.ui.BaseActivity
import app.login.switchmap.PhoneConfirmDialog
import app.shared.lib.core.ui.dialog.account.SafeLoginDialog
import com.minonix.app.R
import com.minonix.app.elnolix.ui.account.PhoneEditText
import com.minonix.app.elnolix.ui.account.password.ForgetPasswordActivity
import com.minonix.app.elnolix.ui.web.WebViewActivity
import com.umeng.message.PushAgent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

  companion object LAUNCHER {

    private const val intent_showSafeDialog = "intent_showSafeDialog"

    /**
     * Delegates to the LoginActivity in com.minonix.app.ui.account.login, so this launcher never
     * starts this class itself.
     */
    fun start(context: Context) {
      com.minonix.app.ui.account.login.LoginActivity.start(context)
    }

    /**
     * Passes the activity and callback on to startForLogin unchanged; this class adds nothing to
     * the check.
     */
    fun checkLogin(activity: androidx.fragment.app.FragmentActivity, callback: (Boolean) -> Unit) {
      com.minonix.app.ui.account.login.LoginActivity.startForLogin(activity, callback)
    }

    /**
     * Forwards isShowSafeDialog as given to startForResult along with the callback.
     */
    fun checkLoginWithSafeDialog(activity: androidx.fragment.app.FragmentActivity, isShowSafeDialog: Boolean, callback: (Boolean) -> Unit) {
      com.minonix.app.ui.account.login.LoginActivity.startForResult(activity, isShowSafeDialog, callback)
    }
  }

  // 是否需要显示安全验证弹窗
  private val isShowSafeDialog: Boolean by lazy {
    // Read lazily from the launch intent. It defaults to true when the extra is absent, so the
    // re-login warning shows unless a caller passes false.
    intent.getBooleanExtra(intent_showSafeDialog, true)
  }

  private var isShowPassword = false
  /**
   * Seconds left before another code may be requested. It is set to 60 by sendCode, counted down
   * by startCountdown, and any value above zero makes sendCode do nothing.
   */
  private var countdown = 0
  /**
   * Starts as quick, so the first updateLoginLayout call in onCreate shows the code field.
   */
  private var loginType = LoginType.quick

  private enum class LoginType {
    common, quick
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.account_login_activity)

    findViewById<ImageView>(R.id.btn_back).setOnClickListener {
      finish()
    }

    // 默认获取验证码
    updateLoginLayout()

    // 清空手机号
    findViewById<ImageView>(R.id.btn_cleanPhone).setOnClickListener {
      findViewById<PhoneEditText>(R.id.et_phone).setText("")
    }
    // 密码隐藏/显示
    findViewById<ImageView>(R.id.btn_passwordShow).setOnClickListener {
      isShowPassword = !isShowPassword
      if (isShowPassword) {
        findViewById<ImageView>(R.id.btn_passwordShow).setImageResource(R.drawable.account_password_1)
        findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
      } else {
        findViewById<ImageView>(R.id.btn_passwordShow).setImageResource(R.drawable.account_password_0)
        findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
      }
    }

    // 密码登录
    findViewById<TextView>(R.id.btn_commonLogin).setOnClickListener {
      switchToCommonLogin()
    }
    // 验证码登录
    findViewById<TextView>(R.id.btn_quickLogin).setOnClickListener {
      switchToQuickLogin()
    }

    // 获取验证码
    findViewById<TextView>(R.id.btn_sendCode).setOnClickListener {
      sendCode()
    }
    // 忘记密码
    findViewById<TextView>(R.id.btn_forgetPassword).setOnClickListener {
      // The callback switches to password mode before filling the fields, so that submit takes the
      // LoginType.common branch with the returned phone and password.
      ForgetPasswordActivity.start(from = this) { phone, password ->
        switchToCommonLogin()

        findViewById<PhoneEditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_password).setText(password)

        submit()
      }
    }

    // 用户协议
    findViewById<TextView>(R.id.tv_protocol).let { tv_protocol ->
      tv_protocol.text = buildProtocolText()
      // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
      // agreement link would do nothing.
      tv_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    // 点击键盘完成登录
    findViewById<EditText>(R.id.et_password).onClickDone {
      submit()
    }
    findViewById<EditText>(R.id.et_code).onClickDone {
      submit()
    }

    // 登录按钮
    findViewById<TextView>(R.id.btn_login).setOnClickListener {
      submit()
    }
  }

  // 协议
  private fun buildProtocolText(): SpannableString {
    val text = buildString {
      append("注册即代表您同意")
      append("《用户协议》")
    }
    val spannableString = SpannableString(text)
    // The clickable range covers only the bracketed title, not the leading sentence.
    return spannableString.setClickableSpan(
      string = text,
      s = "《用户协议》"
    ) {
      WebViewActivity.start(from = this, url = AudioCacheUtil.RoomManager.userAgreementUrl())
    }
  }

  // 给文本中的目标文字设置点击事件
  private fun SpannableString.setClickableSpan(string: String, s: String, onClick: () -> Unit): SpannableString {
    // Here s always occurs in string: the prefix is 8 characters and the title is 6, so start is 8
    // and end is 14.
    val start = string.indexOf(s)
    val end = s.length + start
    setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        onClick.invoke()
      }
    }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
  }

  private fun updateLoginLayout() {
    // Each mode shows its own input field plus the button for switching to the other mode. Common
    // shows the password block and the quick-login switch; quick shows the code block and the
    // password-login switch.
    if (loginType == LoginType.common) {
      findViewById<FrameLayout>(R.id.v_code).visibility = View.GONE
      findViewById<FrameLayout>(R.id.v_commonLogin).visibility = View.GONE

      findViewById<FrameLayout>(R.id.v_password).visibility = View.VISIBLE
      findViewById<FrameLayout>(R.id.v_quickLogin).visibility = View.VISIBLE
    } else if (loginType == LoginType.quick) {
      findViewById<FrameLayout>(R.id.v_password).visibility = View.GONE
      findViewById<FrameLayout>(R.id.v_quickLogin).visibility = View.GONE

      findViewById<FrameLayout>(R.id.v_code).visibility = View.VISIBLE
      findViewById<FrameLayout>(R.id.v_commonLogin).visibility = View.VISIBLE
    }
  }

  private fun switchToCommonLogin() {
    loginType = LoginType.common
    updateLoginLayout()
  }

  private fun switchToQuickLogin() {
    loginType = LoginType.quick
    updateLoginLayout()
  }

  // 发送验证码
  private fun sendCode() = loadingProgress.launchLoading(from = this@LoginActivity) {
    // Blocks a new request while a countdown is still running.
    if (countdown > 0) return@launchLoading
    // Spaces inserted by the phone field are removed, so "123 4567 8901" becomes "12345678901".
    val phone = findViewById<PhoneEditText>(R.id.et_phone).text.toString().trim().replace(" ", "")
    if (phone.isEmpty()) return@launchLoading

    // The response is discarded; the countdown starts once the call returns, whatever it yields.
    UserApi.sendQuickLoginSmsCode(phone = phone).dataOrNull()

    countdown = 60
    startCountdown()
  }

  // 验证码倒计时
  private fun startCountdown() = launch {
    val tv_sendCode = findViewById<TextView>(R.id.btn_sendCode)

    while (countdown > 0) {
      tv_sendCode.text = "${countdown}s"
      delay(1000)
      countdown--
    }

    tv_sendCode.text = "获取验证码"
  }

  // 登录
  private fun submit() = loadingProgress.launchLoading(from = this@LoginActivity) {
    val phone = findViewById<PhoneEditText>(R.id.et_phone).text.toString().trim().replace(" ", "")
    val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
    val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
    // The push registration id is sent as token both to the login call and to uploadUmengToken
    // below.
    val umengToken = PushAgent.getInstance(this@LoginActivity).registrationId
    // 发起请求
    val loginBean = when (loginType) {
      LoginType.common -> {
        if (phone.isEmpty() || password.isEmpty()) return@launchLoading
        UserApi.login(phone = phone, password = password, token = umengToken).data()
      }
      LoginType.quick -> {
        if (phone.isEmpty() || code.isEmpty()) return@launchLoading
        UserApi.quickLogin(phone = phone, code = code, token = umengToken).data()
      }
    }
    // The token is stored and the login event posted before the user info request is made.
    SessionStore.setToken(loginBean.token)
    DataEventCenter.loginEvent.post()

    val userInfo = UserApi.getUserInfo().data()
    SessionStore.setPhone(userInfo.phone)

    // The upload result is ignored, so a failure here does not stop the login flow.
    UserApi.uploadUmengToken(token = umengToken).dataOrNull()

    // When the server asks for it, handleLoginSuccess runs only from the SafeLoginDialog callback;
    // otherwise it runs at once.
    if (loginBean.needSafeDialog) {
      SafeLoginDialog(context = this@LoginActivity) {
        handleLoginSuccess(userInfo, loginBean.loginAgain)
      }.show(message = loginBean.message)
    } else {
      handleLoginSuccess(userInfo, loginBean.loginAgain)
    }
  }

  private fun handleLoginSuccess(userInfo: UserInfo, loginAgain: Boolean) {
    // The warning needs both the server's loginAgain flag and isShowSafeDialog. Both buttons set
    // RESULT_OK and finish; confirm first opens ForgetPasswordActivity.
    if (loginAgain && isShowSafeDialog) {
      PhoneConfirmDialog(context = this@LoginActivity).showConfirm(
        phone = userInfo.phone,
        message = "在其他设备登陆过，存在盗号风险，如非本人操作请及时修改密码！",
        confirmText = "设置密码",
        cancelText = "直接忽略",
        confirmCallback = {
          context.startActivity(Intent(context, ForgetPasswordActivity::class.java))
          dismiss()
          setResult(RESULT_OK)
          finish()
        },
        cancelCallback = {
          dismiss()
          setResult(RESULT_OK)
          finish()
        }
      )
    } else {
      // Reporting RESULT_OK before finishing lets the launching code see that login succeeded.
      setResult(RESULT_OK)
      finish()
    }
  }
}
