/*
 * Signs a user in by phone plus password or by phone plus SMS code, stores the session, and
 * reports success to the caller by finishing with RESULT_OK. The companion launchers start the
 * screen either plainly or through a result callback that turns the result code into a Boolean.
 * The login button submits the password form in password mode, or requests an SMS code in code
 * mode. When the code view reports a full code, it is stored in phoneCode and submit runs. After a
 * successful submit, showSafeDialogOrFinish decides whether a security warning appears before the
 * screen closes. Policy agreement is kept in shared preferences, and the login button checks it
 * before either path goes on.
 */
package com.minonix.app.ui.account.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.AppConfig
import app.common.UserSession
import app.activityresult.startActivityWithCallback
import app.common.api.data
import app.common.api.dataOrNull
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.account.api.AccountApi as AccountApis
import app.user.profile.UserProfile
import app.events.AppEvents
import app.dialog.safe.SafeLoginDialog
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import com.renvatec.sdk.login.ForgetPasswordActivity
import com.renvatec.sdk.login.view.VerifyCodeView
import com.renvatec.sdk.login.view.VerifyCodeView1
import com.umeng.message.PushAgent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity(), VerifyCodeView.InputCompleteListener {

    /**
     * Launch helpers. Callers that need the login outcome use startForLogin or startForResult;
     * start gives no result back.
     */
    companion object Loginlauncher {
        /**
         * 路由参数
         *
         */
        private const val SAFE_DIALOG_EXTRA = "intent_showSafeDialog"

        /**
         * 用于跳转到登录页的跳转
         *
         */
        fun start(context: Context) {
            // No extra is put here, so isShowSafeDialog falls back to its default of true.
            context.startActivity(
                Intent(context, LoginActivity::class.java)
            )
        }

        /**
         * Shortcut that always allows the security dialog after login.
         */
        fun startForLogin(activity: FragmentActivity, callback: (Boolean) -> Unit) {
            startForResult(activity,true, callback)
        }

        /**
         * @param callback success
         */
        fun startForResult(activity: FragmentActivity, isShowSafeDialog: Boolean, callback: (Boolean) -> Unit) {
            // The extra is read back lazily by isShowSafeDialog. The callback gets true only when
            // the activity ends with RESULT_OK, and only showSafeDialogOrFinish sets that; the
            // back arrow or a system back gives false.
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(SAFE_DIALOG_EXTRA, isShowSafeDialog)
            activity.startActivityWithCallback(intent, callback = {
                callback.invoke(it.resultCode == Activity.RESULT_OK)
            })
        }
    }

    /**
     * The file name and the key inside it are both "PolicyChooseType", and the stored values are
     * "onPolicy" or "offPolicy".
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("PolicyChooseType", Context.MODE_PRIVATE)
    }

    /**
     * Lazy, so the intent is read on first use; it defaults to true when the extra is absent.
     */
    private val isShowSafeDialog: Boolean by lazy {
        intent.getBooleanExtra(SAFE_DIALOG_EXTRA, true)
    }
    private var isAgreeProtocol = false

    /**
     * 倒计时秒数
     *
     */
    private var countdown = 0

    /**
     * 登录类型：手机验证码登录 和 账号密码登录
     *
     */
    private enum class LoginType {
        password,
        phoneCode
    }

    /**
     * The screen opens in SMS-code mode, and onCreate applies the matching labels through
     * updateLoginTypeView.
     */
    private var loginType: LoginType = LoginType.phoneCode
    /**
     * Set only by onInputComplete and read by submit in code mode; while it is empty, submit
     * returns without a request.
     */
    private var phoneCode = ""


    @SuppressLint("ServiceCast")
    private fun hideKeyboard(activity: Activity) {
        // A null focus means no view holds the keyboard, so there is nothing to hide.
        val view = activity.currentFocus
        if (view != null) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }


    private fun initViews() {
        // 密码密文展示
        findViewById<EditText>(R.id.mima).transformationMethod = PasswordTransformationMethod.getInstance()

        findViewById<ImageView>(R.id.login_back).setOnClickListener {
            finish()
        }

        // 政策选项框
        findViewById<ImageView>(R.id.choose_policy).setOnClickListener {
            // Flips the persisted value rather than a field, so the choice carries over to later
            // launches of the screen.
            saveAgreeProtocol(!readAgreeProtocol())
            updatePolicyIcon()
        }

        // 忘记密码
        findViewById<TextView>(R.id.forgot_pwd).setOnClickListener {
            // On a successful reset, the new phone and password are written into the form; the
            // login mode is left unchanged.
            ForgetPasswordActivity.open(this@LoginActivity) { phone, password ->
                // 重置密码成功 重置帐号密码
                findViewById<EditText>(R.id.et_phone).setText(phone)
                findViewById<EditText>(R.id.mima).setText(password)
            }
        }

        // 快捷登录
        findViewById<TextView>(R.id.switch_login).setOnClickListener {
            loginType = if (loginType == LoginType.password) {
                LoginType.phoneCode
            } else {
                LoginType.password
            }
            updateLoginTypeView()
        }
        // 登录按钮
        findViewById<TextView>(R.id.btn_login).setOnClickListener {
            hideKeyboard(this)
            when (loginType) {
                LoginType.password -> {
                    if (readAgreeProtocol()) {
                        submit()
                    } else {
                        showShortToast("请勾选用户协议与政策")
                    }
                }
                LoginType.phoneCode -> {

                    // Rejects an empty field or one longer than 13 characters. For example, "138
                    // 0000 0000" is exactly 13 characters and passes, and sendCode later strips
                    // its spaces.
                    if (findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
                        showShortToast("请输入手机号")
                        return@setOnClickListener
                    }
                    if (findViewById<EditText>(R.id.et_phone).text.length > 13) {
                        showShortToast("请输入正确的手机号")
                        return@setOnClickListener
                    }
                    if (readAgreeProtocol()) {
                        // The lambda runs only if sendCode gets past its countdown and empty-phone
                        // guards. It then shows the resend button and the code entry view, and
                        // hides ll_pwd_login.
                        sendCode {
                            findViewById<TextView>(R.id.btn_sendCode).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_pwd_login).visibility = View.GONE
                            findViewById<VerifyCodeView1>(R.id.verif_ycode_view).visibility = View.VISIBLE
                            @SuppressLint("SetTextI18n")
                            findViewById<TextView>(R.id.tv_phone_code_des).text =
                                "已发送至" + findViewById<EditText>(R.id.et_phone).text
                        }
                    } else {
                        showShortToast("请勾选用户协议与政策")
                    }

                }
            }
        }

        // 发送验证码按钮
        findViewById<TextView>(R.id.btn_sendCode).setOnClickListener {
            // Resend skips the agreement and length checks; sendCode's countdown guard blocks a
            // repeat until the 60 seconds run out.
            sendCode()
        }

        // This activity's onInputComplete receives the finished code.
        findViewById<VerifyCodeView1>(R.id.verif_ycode_view).setInputCompleteListener(this)

        // The policy text is built from four pieces; only the two document titles get click spans.
        val spannableString = SpannableString("我已阅读并同意 ")
        val spannableUserAgreement = SpannableString("服务使用协议")
        val spannableAnd = SpannableString(" 和 ")
        val spannablePrivacyPolicy = SpannableString("隐私政策")

        spannableUserAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@LoginActivity, AppConfig.protocolUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The ARGB literal is a Long in Kotlin because it exceeds Int's range, so toInt()
                // is needed to pass it as a color.
                ds.color = 0xFFF9BE6C.toInt()
                ds.isUnderlineText = false
                ds.bgColor = Color.parseColor("#ffffff")
            }
        }, 0, spannableUserAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannablePrivacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@LoginActivity, AppConfig.privacyUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = 0xFFF9BE6C.toInt()
                ds.isUnderlineText = false
                ds.bgColor = Color.parseColor("#ffffff")
            }
        }, 0, spannablePrivacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.policy).append(spannableString)
        findViewById<TextView>(R.id.policy).append(spannableUserAgreement)
        findViewById<TextView>(R.id.policy).append(spannableAnd)
        findViewById<TextView>(R.id.policy).append(spannablePrivacyPolicy)
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        findViewById<TextView>(R.id.policy).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun readAgreeProtocol(): Boolean {
        // A missing key yields "", which is not "onPolicy", so a first launch counts as not
        // agreed.
        val read = sharedPreferences.getString("PolicyChooseType", "")
        return read == "onPolicy"
    }

    /**
     * @param loginAgain 如果 [loginAgain] = true 且允许显示, 则显示安全对话框
     */
    private fun showSafeDialogOrFinish(userInfo: UserProfile, loginAgain: Boolean) {
        // The dialog appears only when the server flags loginAgain and the launcher allowed it.
        // Both buttons end with RESULT_OK; "设置密码" also opens ForgetPasswordActivity first.
        if (loginAgain && isShowSafeDialog) {
            SafeLoginDialog(this).showConfirm(
                userInfo.phone,
                "在其他设备登陆过，存在盗号风险，如非本人操作请及时修改密码！",
                "设置密码",
                "直接忽略",
                {
                    context.startActivity(Intent(context, ForgetPasswordActivity::class.java))
                    dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                {
                    dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            )
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * 发送验证码
     *
     */
    private fun sendCode(success: () -> Unit = {}) = loadingProgress
        .runWithLoading(this@LoginActivity) {
            // While a countdown is running, taps return with no request and no success callback.
            if (countdown > 0) return@runWithLoading

            // Trims the ends and removes inner spaces, so "138 0000 0000" is sent as
            // "13800000000".
            val phone = findViewById<EditText>(R.id.et_phone).text.trim().toString().replace(" ", "")

            if (phone.isEmpty()) {
                return@runWithLoading
            }

            // The returned value is not used; the countdown and success callback follow once the
            // call returns.
            AccountApis.sendQuickLoginSms(phone).dataOrNull()
            countdown = 60
            startCountdown()
            success.invoke()
        }

    /**
     * 保存同意协议状态
     */
    private fun saveAgreeProtocol(agree: Boolean) {
        isAgreeProtocol = agree
        val editor = sharedPreferences.edit()
        editor.putString("PolicyChooseType", if (agree) "onPolicy" else "offPolicy")
        editor.apply()
    }

    /**
     * 启动倒计时
     */
    private fun startCountdown() = launch {
        while (countdown > 0) {
            findViewById<TextView>(R.id.btn_sendCode).text = "${countdown}s后重发"
            delay(1000)
            countdown--
        }
        findViewById<TextView>(R.id.btn_sendCode).text = "获取验证码"
    }


    private fun submit() = loadingProgress.runWithLoading(this) {
        val phone = findViewById<EditText>(R.id.et_phone).text.trim().toString().replace(" ", "")
        val pwd = findViewById<EditText>(R.id.mima).text.trim().toString()
        val code = phoneCode
        // The push registration id is sent with the login request and uploaded again after login.
        val umengToken = PushAgent.getInstance(this@LoginActivity).registrationId

        // Empty inputs end the attempt silently, with no toast. In password mode phoneCode is
        // ignored; in code mode the password field is ignored.
        val loginResult = when (loginType) {
            LoginType.password -> {
                if (phone.isEmpty() || pwd.isEmpty()) {
                    return@runWithLoading
                }
                AccountApis.login(phone, pwd, umengToken).data()
            }
            LoginType.phoneCode -> {
                if (phone.isEmpty() || code.isEmpty()) {
                    return@runWithLoading
                }
                AccountApis
                    .quickLogin(phone, code, umengToken)
                    .data()
            }
        }

        // The token is saved and AppEvents cleared before the user info request, and the login
        // event is posted only after phone and id are stored.
        UserSession.saveToken(loginResult.token)
        AppEvents.clear()
        val userInfo = AccountApis.getUserInfo().data()
        UserSession.setPhone(userInfo.phone)
        UserSession.setUserId(userInfo.id)
        AppEvents.login.postEvent(0)

        // The result is discarded, so its outcome does not affect finishing.
        AccountApis.uploadUmengToken(umengToken = umengToken).dataOrNull()

        // 登录状态为 1 时上报登录结果
        if (loginResult.status == 1) {
            AppEvents.onLoginResult(loginResult)
        }
        // This event is posted independently of the security dialog chosen below.
        if (loginResult.needVerify) {
            AppEvents.onSafeLogin()
        }

        showSafeDialogOrFinish(userInfo, loginResult.loginAgain)
    }

    /**
     * A null code is ignored. Each completed entry submits at once without rechecking policy
     * agreement.
     */
    override fun onInputComplete(str: String?) {
        if (str == null) return
        phoneCode = str
        submit()
    }

    private fun updatePolicyIcon() {
        if(!readAgreeProtocol()){
            findViewById<ImageView>(R.id.choose_policy).setImageResource(R.drawable.login_choose_off_policy)
        }else{
            findViewById<ImageView>(R.id.choose_policy).setImageResource(R.drawable.login_choose_on_policy2)
        }
    }


    /**
     * Left empty; only completion matters here.
     */
    override fun onInputChanged() {

    }

    /**
     * In code mode, the password row is hidden and the main button reads as a send-code action;
     * password mode reverses both.
     */
    private fun updateLoginTypeView(){
        when(loginType){
            LoginType.password -> {
                findViewById<TextView>(R.id.tv_logintype).text = "账号密码登录"
                findViewById<LinearLayout>(R.id.ll_mima).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_login).text = "登录"
                findViewById<TextView>(R.id.switch_login).text = "手机快捷登录"

            }
            LoginType.phoneCode -> {
                findViewById<TextView>(R.id.tv_logintype).text = "短信验证登录"
                findViewById<LinearLayout>(R.id.ll_mima).visibility = View.GONE
                findViewById<TextView>(R.id.btn_login).text = "发送短信验证码"
                findViewById<TextView>(R.id.switch_login).text = "账号密码登录"
            }
        }
    }

    /**
     * The layout must be set before initViews runs its findViewById calls. The last two calls sync
     * labels and the policy icon with the initial mode and the stored agreement.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hx_sdk_login_login_activity)
        setLightStatusBar(true)
        applyStatusBarPadding(findViewById(R.id.ll_loginxml))
        initViews()
        updateLoginTypeView()
        updatePolicyIcon()
    }

}
