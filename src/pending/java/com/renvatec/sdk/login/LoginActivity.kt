/*
 * Drives a login screen that signs the user in either by password or by an SMS code, gated on a
 * stored policy-consent toggle. Clicks on the login button validate input and either call submit
 * directly (password) or request a code through sendCode, whose success reveals the code-entry
 * view; a complete code then arrives through inputComplete and also calls submit. submit chains
 * the login request, token storage, user-info fetch and device upload, then handleLoginResult sets
 * RESULT_OK and finishes, optionally after a warning dialog. loginType, countdown and phoneCode
 * are the mutable state shared between click handlers and coroutines.
 */
package com.renvatec.sdk.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.renvatec.sdk.common.coroutine.launchRequest
import com.renvatec.sdk.common.net.await
import com.renvatec.sdk.common.net.awaitComplete
import com.renvatec.sdk.common.result.startForResult
import com.renvatec.sdk.common.toast.showToast
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.login.api.account.AccountApi
import com.renvatec.sdk.login.api.account.bean.UserInfoBean
import com.renvatec.sdk.login.dialog.ConfirmDialog
import com.renvatec.sdk.login.manager.LoginManager
import com.renvatec.sdk.login.view.PhoneEditText
import com.renvatec.sdk.login.view.VerifyCodeView
import com.renvatec.sdk.login.view.VerifyCodeView1
import com.renvatec.sdk.login.web.WebViewActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @description 登录页面
 */
class LoginActivity : BaseActivity(), VerifyCodeView.InputCompleteListener {

    /**
     * Selects which branch the login button and submit take; the screen starts in phoneCode mode.
     */
    enum class LoginType {
        password, phoneCode
    }

    /**
     * Stored by constant name in shared preferences, so renaming a constant makes a previously
     * saved value unreadable by valueOf.
     */
    enum class PolicyChoose {
        offPolicy, onPolicy
    }

    companion object {

        /**
         * Intent extra key read back by showSafeDialogFlag.
         */
        private const val SHOW_SAFE_DIALOG_EXTRA = "intent_showSafeDialog"

        /**
         * Plain launch with no extra, so showSafeDialogFlag falls back to true and no result
         * reaches the caller.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        /**
         * Shortcut that always enables the security-warning dialog.
         */
        fun open(activity: FragmentActivity, callback: (Boolean) -> Unit) = open(activity, true, callback)

        fun open(activity: FragmentActivity, isShowSafeDialog: Boolean, callback: (Boolean) -> Unit) {
            startForResult(
                activity,
                Intent(activity, LoginActivity::class.java)
                    .putExtra(SHOW_SAFE_DIALOG_EXTRA, isShowSafeDialog)
            ) {
                // The callback gets true only when the activity finished after
                // setResult(RESULT_OK), which handleLoginResult does on every path; login_back
                // finishes without a result and yields false.
                callback(it.resultCode == Activity.RESULT_OK)
            }
        }
    }

    private val policySp by lazy {
        getSharedPreferences("PolicyChooseType", Context.MODE_PRIVATE)
    }

    /**
     * Lazy, so the intent is read once on first use; a missing extra means true.
     */
    private val showSafeDialogFlag by lazy {
        intent.getBooleanExtra(SHOW_SAFE_DIALOG_EXTRA, true)
    }

    /**
     * Backed by shared preferences rather than a field, so the consent choice survives across
     * launches; an absent value reads as offPolicy, and valueOf expects a constant name, which
     * only the setter writes here.
     */
    private var policyChooseType: PolicyChoose
        get() {
            val enumText = policySp.getString("PolicyChooseType", null) ?: PolicyChoose.offPolicy.name
            return PolicyChoose.valueOf(enumText)
        }
        set(value) {
            policySp.edit {
                putString("PolicyChooseType", value.name)
            }
        }
    private var loginType = LoginType.phoneCode
    /**
     * Seconds left before another code may be requested; sendCode refuses while it is above zero
     * and startCountdown decrements it.
     */
    private var countdown = 0
    /**
     * Last complete code from the code view; submit reads it in phoneCode mode, and it stays empty
     * until inputComplete fires.
     */
    private var phoneCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hx_sdk_login_login_activity)
        setLightStatusBar(true)
        fitStatusBar(findViewById(R.id.ll_loginxml))
        initview()
        // Applies the initial phoneCode labels and the saved consent icon to the freshly inflated
        // views.
        updateLoginState()
        updateChooseState()
    }

    val deviceBrand: String?
        get() = Build.BRAND


    /**
     * Wires every click handler and builds the clickable consent text; calling it a second time
     * would append the consent sentence again.
     */
    fun initview() {
        val editText = findViewById<EditText>(R.id.mima)
        val methods = PasswordTransformationMethod.getInstance()
        editText.setTransformationMethod(methods)
        findViewById<ImageView>(R.id.login_back).setOnClickListener { finish() }
        // The toggle writes the preference first, then updateChooseState re-reads the stored value
        // to pick the icon.
        findViewById<ImageView>(R.id.choose_policy).setOnClickListener {
            policyChooseType =
                if (policyChooseType == PolicyChoose.offPolicy) PolicyChoose.onPolicy else PolicyChoose.offPolicy
            updateChooseState()
        }
        findViewById<TextView>(R.id.forgot_pwd).setOnClickListener {
            // The returned phone and password prefill the login fields.
            com.renvatec.sdk.login.ForgetPasswordActivity.open(this) { phone, password ->
                findViewById<PhoneEditText>(R.id.et_phone).setText(phone)
                findViewById<EditText>(R.id.mima).setText(password)
            }
        }
        findViewById<TextView>(R.id.switch_login).setOnClickListener {
            loginType = if (loginType == LoginType.password) LoginType.phoneCode else LoginType.password
            updateLoginState()
        }
        findViewById<TextView>(R.id.btn_login).setOnClickListener {
            // Hidden on every click, including ones rejected by the checks below.
            hideSoftKeyboard(this)
            when (loginType) {
                LoginType.password -> {
                    // Password mode checks only consent here; an empty phone or password is
                    // handled in submit, which then sends nothing and shows no message.
                    if (policyChooseType == PolicyChoose.offPolicy) {
                        showToast(this@LoginActivity, "请勾选用户协议与政策")
                        return@setOnClickListener
                    }
                    submit()
                }
                LoginType.phoneCode -> {
                    if (findViewById<PhoneEditText>(R.id.et_phone).getText().isEmpty()) {
                        showToast(this@LoginActivity, "请输入手机号")
                        return@setOnClickListener
                    }
                    // Length is measured on the raw field text, spaces included, while submit and
                    // sendCode strip spaces before sending; a 13-character value passes, a
                    // 12-character one is rejected.
                    if (findViewById<PhoneEditText>(R.id.et_phone).getText().length < 13) {
                        showToast(this@LoginActivity, "请输入正确的手机号")
                        return@setOnClickListener
                    }

                    if (policyChooseType == PolicyChoose.offPolicy) {
                        showToast(this@LoginActivity, "请勾选用户协议与政策")
                        return@setOnClickListener
                    }

                    // This lambda runs only after the code request completes, switching the screen
                    // to code entry and showing the number the code was sent to.
                    sendCode {
                        findViewById<TextView>(R.id.btn_sendCode).visibility = TextView.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_pwd_login).visibility = View.GONE
                        findViewById<VerifyCodeView1>(R.id.verif_ycode_view).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_phone_code_des).text = "已发送至${findViewById<PhoneEditText>(R.id.et_phone).getText()}"
                    }

                }
            }

        }

        // Resend button; sendCode ignores taps while the countdown runs, so repeated taps within
        // 60 seconds send nothing.
        findViewById<TextView>(R.id.btn_sendCode).setOnClickListener {
            sendCode()
        }

        // This activity receives inputComplete when the code view is filled.
        findViewById<VerifyCodeView1>(R.id.verif_ycode_view).setInputCompleteListener(this)

        // The four pieces are appended in order to form one consent sentence, with clickable spans
        // only on the agreement and privacy-policy parts.
        val protocolStart = SpannableString("我已阅读并同意 ")
        val protocolString = SpannableString("服务使用协议")
        val protocolAnd = SpannableString(" 和 ")
        val policyString = SpannableString("隐私政策")
        protocolString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.open(this@LoginActivity,  "http://app.example/protocol/index.html")
                }

                // Both links share this styling: fixed text colour, no underline, white
                // background.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = 0xFFF9BE6C.toInt()
                    ds.isUnderlineText = false
                    ds.bgColor = Color.parseColor("#ffffff")
                }

            }, 0, protocolString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        policyString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.open(this@LoginActivity, "http://app.example/protocol/privacy.html")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = 0xFFF9BE6C.toInt()
                    ds.isUnderlineText = false
                    ds.bgColor = Color.parseColor("#ffffff")
                }

            }, 0, policyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.policy).append(protocolStart)
        findViewById<TextView>(R.id.policy).append(protocolString)
        findViewById<TextView>(R.id.policy).append(protocolAnd)
        findViewById<TextView>(R.id.policy).append(policyString)
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan
        // onClick methods.
        findViewById<TextView>(R.id.policy).movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * The icon mirrors the stored preference, not a local field.
     */
    fun updateChooseState() {
        if (policyChooseType == PolicyChoose.offPolicy) {
            findViewById<ImageView>(R.id.choose_policy).setImageResource(R.drawable.login_choose_off_policy)
        } else {
            findViewById<ImageView>(R.id.choose_policy).setImageResource(R.drawable.login_choose_on_policy2)
        }
    }

    /**
     * Password mode shows the password row ll_mima; code mode hides it and relabels the login
     * button to request an SMS code.
     */
    fun updateLoginState() {
        if (loginType == LoginType.password) {
            findViewById<TextView>(R.id.tv_logintype).text = "账号密码登录"
            findViewById<LinearLayout>(R.id.ll_mima).visibility = LinearLayout.VISIBLE
            findViewById<TextView>(R.id.btn_login).text = "登录"
            findViewById<TextView>(R.id.switch_login).text = "手机快捷登录"
        } else {
            findViewById<TextView>(R.id.tv_logintype).text = "短信验证登录"
            findViewById<LinearLayout>(R.id.ll_mima).visibility = LinearLayout.GONE
            findViewById<TextView>(R.id.btn_login).text = "发送短信验证码"
            findViewById<TextView>(R.id.switch_login).text = "账号密码登录"
        }
    }


    /**
     * isShow comes from the response's loginAgain; the warning dialog appears only when that is
     * true and the launching intent did not turn it off. Both dialog buttons, like the no-dialog
     * path, set RESULT_OK before finishing so the open callback receives true.
     */
    private fun handleLoginResult(userInfo: UserInfoBean, isShow : Boolean) {
        if (isShow && showSafeDialogFlag) {
            ConfirmDialog(this)
                    .show(
                            userInfo.userName,
                            "在其他设备登陆过，存在盗号风险，如非本人操作请及时修改密码！",
                            "设置密码",
                            "直接忽略",
                            {
                                // Starts the password reset screen without waiting for its result;
                                // this activity still finishes right after.
                                context.startActivity(
                                    Intent(
                                        context,
                                        ForgetPasswordActivity::class.java
                                    )
                                )

                                dismiss()
                                setResult(RESULT_OK)
                                finish()
                            },
                            {
                                dismiss()
                                setResult(RESULT_OK)
                                finish()
                            })
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }



    /**
     * A null code is ignored; otherwise the code is stored and submit runs at once, with no
     * separate confirm tap.
     */
    override fun inputComplete(code: String?) {
        if (code != null) {
            phoneCode = code
            submit()
        }
    }

    override fun invalidContent() {
    }

    /**
     * With countdown at 60, the label shows 60s down to 1s, one second apart, then restores the
     * request text; the loop reads the shared field and ends when it reaches 0.
     */
    private fun startCountdown() =
        launch {
            while (countdown > 0) {
                findViewById<TextView>(R.id.btn_sendCode).text = "${countdown}s后重发"
                delay(1000L)
                countdown--
            }
            findViewById<TextView>(R.id.btn_sendCode).text = "获取验证码"
        }

    /**
     * Runs inside launchRequest with a loading dialog; each awaited request must finish before the
     * next starts, and failure handling is left to launchRequest.
     */
    private fun submit() =
            launchRequest(loadingDialog(), this) {
                val phone = findViewById<PhoneEditText>(R.id.et_phone).getText().toString().trim().replace(" ", "")
                val password = findViewById<EditText>(R.id.mima).getText().toString().trim()
                val code = phoneCode
                // When a field needed by the current mode is empty, info is null and the let block
                // below is skipped, so no request is sent.
                val info = when (loginType) {
                    LoginType.password -> {
                        if (!phone.isEmpty() && !password.isEmpty()) {
                            AccountApi.loginByPassword(
                                phone,
                                password,
                                LoginUtil.deviceId
                            )
                        }else null
                    }
                    LoginType.phoneCode -> {
                        if (!phone.isEmpty() && !code.isEmpty()) {
                            AccountApi.loginByCode(
                                phone,
                                code,
                                LoginUtil.deviceId
                            )
                        }else null
                    }
                }
                info?.let {
                    val response = it.await()
                    // The new token is stored and LoginManager notified before user info is
                    // fetched.
                    UserUtil.token = response.token
                    LoginManager.notifyTokenChanged()

                    val userRequest = AccountApi.getUserInfo()
                    val userInfo = userRequest.await()

                    UserUtil.userName = userInfo.userName
                    UserUtil.id = userInfo.id
                    Log.d("dev","UserUtil.id"+UserUtil.id)
                    // The device info upload must complete before any result handling, so the
                    // screen stays open until it returns.
                    val info = AccountApi.uploadDeviceInfo(LoginUtil.deviceId)
                    info.awaitComplete()
                    // Login info is saved only for responses whose type is 1.
                    if (response.type == 1) {
                        LoginManager.saveLoginInfo(response)
                    }

                    // First logins call onFirstLogin before the same result handling that every
                    // other login gets.
                    if (response.firstLogin) {
                        LoginManager.onFirstLogin()
                        handleLoginResult(userInfo, response.loginAgain)
                    } else {
                        handleLoginResult(userInfo, response.loginAgain)
                    }

                }

            }

    /**
     * A running countdown or an empty phone ends the block with no request and no call to success.
     * After the request completes, countdown is set to 60 and started before success updates the
     * UI.
     */
    private fun sendCode(success :  () -> Unit = {}) =
        launchRequest(loadingDialog(), this) {
            if (countdown > 0) return@launchRequest
            val phone = findViewById<PhoneEditText>(R.id.et_phone).getText().toString().trim().replace(" ", "")
            if (phone.isEmpty()) return@launchRequest
            val info = AccountApi.sendCode(phone)
            info.awaitComplete()
            countdown = 60
            startCountdown()
            success()
        }



    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    @SuppressLint("ServiceCast")
    fun hideSoftKeyboard(activity: Activity) {
        val view: View? = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Returns the ANDROID_ID setting read through this activity's content resolver.
     */
    fun getIMEI(ctx: Context): String {
        val androidId: String =  Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
        return androidId
    }

}
