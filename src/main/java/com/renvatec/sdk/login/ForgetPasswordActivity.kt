/*
 * A two-step password recovery screen: the first step asks for a phone number, and the second asks
 * for an SMS code plus the new password entered twice. The forgotType field records the current
 * step, and the back and main buttons both read and switch it while showing or hiding the matching
 * views. Requesting a code sets countdown, which blocks repeat requests until startCountdown ticks
 * it back to zero. On success, the phone and new password go back to the caller of open through
 * the result intent.
 */
package com.renvatec.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.renvatec.sdk.login.R

import app.activityresult.startActivityWithCallback
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.account.api.AccountApi
import app.common.api.data

import kotlinx.android.synthetic.main.forgot_password_activity.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgetPasswordActivity : BaseActivity() {
    
    /**
     * The two steps of the screen, used to choose what the back and main buttons do.
     */
    enum class ForgotType{
        Forgot_Phone,
        Forgot_Code
    }
    private var forgotType = ForgotType.Forgot_Phone
    /**
     * Seconds left before another code may be requested; any positive value makes sendCode return
     * without sending.
     */
    private var countdown = 0

    companion object {
        const val PHONE_EXTRA = "intent_phone"
        const val PASSWORD_EXTRA = "intent_password"
        
        /**
         * The callback runs only when the result is RESULT_OK, and a missing extra is passed on as
         * an empty string.
         */
        fun open(activity: FragmentActivity, callback: (phone: String, password: String)->Unit) {
            val intent = Intent(activity, ForgetPasswordActivity::class.java)
            activity.startActivityWithCallback(intent) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val phone = it.data?.getStringExtra(PHONE_EXTRA) ?: ""
                    val password = it.data?.getStringExtra(PASSWORD_EXTRA) ?: ""
                    callback(phone, password)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)
        initview()
        
    }
    
    fun initview(){
        //隐藏密码
        new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
        true_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
        
        forgotpwd_back.setOnClickListener {
            // In the code step, back returns to the phone step and restores its views instead of
            // closing the screen.
            if(forgotType == ForgotType.Forgot_Code){
                forgotType = ForgotType.Forgot_Phone
                tv_forgotpwd_type.text = "密码找回"
                tv_forgotpwd_des.text = "输入正确的手机号，才能找回密码哦~"
                forgotpwd_phone.visibility = View.VISIBLE
                ll_forgot_pwd.visibility = View.GONE
                new_pwd.visibility = View.GONE
                true_pwd.visibility = View.GONE
                btn_forgotpwd.text = "下一步"
            } else {
                finish()
            }
        }
        //点击获取验证码
        forgot_pwd_sendcode.setOnClickListener {
            sendCode()
        }
        //下一步或提交
        btn_forgotpwd.setOnClickListener {
            // Leaving the phone step also requests a code at once, so the user does not need to
            // press the send button.
            if(forgotType == ForgotType.Forgot_Phone){
                if(forgotpwd_phone.text.isEmpty()){
                    showShortToast("请输入手机号码")
                    return@setOnClickListener
                }
                forgotType = ForgotType.Forgot_Code
                tv_forgotpwd_type.text = "设置新密码"
                tv_forgotpwd_des.text = "填写验证码后，请输入新密码"
                forgotpwd_phone.visibility = View.GONE
                ll_forgot_pwd.visibility = View.VISIBLE
                new_pwd.visibility = View.VISIBLE
                true_pwd.visibility = View.VISIBLE
                btn_forgotpwd.text = "提交"
                sendCode()
            } else {
                submit()
            }
        }
    }
    
    
    /**
     * If any of the four fields is blank after trimming, this returns without calling the API. The
     * phone also has inner spaces removed, so "138 0000" becomes "1380000".
     */
    private fun submit() = loadingProgress.runWithLoading(this){
        val phone = forgotpwd_phone.text.toString().trim().replace(" ", "")
        val pwd = new_pwd.text.toString().trim()
        val againPassword = true_pwd.text.toString().trim()
        val code = forgot_pwd_code.text.toString().trim()
        if(phone.isEmpty() || pwd.isEmpty() || againPassword.isEmpty() || code.isEmpty()) return@runWithLoading
        AccountApi.forgetPassword(phone, code, pwd, againPassword).data()
        showShortToast("修改密码成功")
        
        val data = Intent()
        data.putExtra(PHONE_EXTRA, phone)
        data.putExtra(PASSWORD_EXTRA, pwd)
        // The result must be set before finishing so that the callback in open receives the phone
        // and password.
        setResult(RESULT_OK, data)
        super.finish()
    }
    
    /**
     * The countdown check runs before the phone is read, so a second tap during the wait sends
     * nothing.
     */
    private fun sendCode() = loadingProgress.runWithLoading(this){
        if(countdown > 0) return@runWithLoading
        
        val phone = forgotpwd_phone.text.toString().trim().replace(" ", "")
        if(phone.isEmpty()) return@runWithLoading
        
        AccountApi.sendForgetPasswordSms(phone).data()
        countdown = 60
        startCountdown()
    }
    
    /**
     * Starting from 60, the label shows "60s", then "59s", and so on once per second. After the
     * sixty-first tick, countdown is 0, and the label returns to its default text.
     */
    private fun startCountdown() = launch {
        while (countdown > 0) {
            forgot_pwd_sendcode.text = "${countdown}s后重发"
            delay(1000)
            countdown -= 1
        }
        forgot_pwd_sendcode.text = "获取验证码"
    }
}
