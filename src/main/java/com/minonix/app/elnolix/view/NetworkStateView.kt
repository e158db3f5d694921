/*
 * Wraps one content child in a FrameLayout that cross-fades between it, a loading view and a
 * failed view with a message and a retry button. The public success, loading and error calls post
 * to updateStateView, which tracks the current state and fades the old view out and the new one
 * in. launch runs a suspend block through LoadingLauncher and maps its callbacks onto these
 * states, and each retry relaunches the same block. When the context is a LifecycleOwner, a login
 * event replays the retry if the last failure came from the re-login callback.
 */
package com.minonix.app.elnolix.view

import android.animation.Animator
import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.events.AppEvents
import app.common.api.LoadingLauncher
import com.minonix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class NetworkStateView (context: Context, attrs: AttributeSet?=null) : FrameLayout(context, attrs) {

    /**
     * The state codes compared in updateStateView; any other value there maps to no view.
     */
    companion object{
        const val state_success = 1
        const val state_loading = 2
        const val state_failed = 3
    }



    /**
     * Set only by the last callback passed in launch, and cleared on every login event, whether or
     * not a retry ran.
     */
    private var isReLogin=false

    /**
     * Inflated on first use and inserted at index 0, behind the content, starting transparent and
     * gone so the first fade-in starts from nothing.
     */
    private val v_loading by lazy {
        LayoutInflater.from(context).inflate(R.layout.network_state_loading_view,this,false).apply {
            alpha = 0f
            visibility = View.GONE
            addView(this,0)
        }
    }

    private val v_failed by lazy {
        LayoutInflater.from(context).inflate(R.layout.network_state_failed_view,this,false).apply {
            alpha = 0f
            visibility = View.GONE
            addView(this,0)
        }
    }
    private val tv_state_failed_msg by lazy {
        v_failed.findViewById<TextView>(R.id.tv_state_failed_msg)
    }
    private val btn_state_failed_retry by lazy {
        v_failed.findViewById<View>(R.id.btn_state_failed_retry)
    }

    // The first child that is neither the loading nor the failed view is the content
    private val v_content by lazy {
        var view:View?=null
        for(index in 0 until childCount){
            view = getChildAt(index)
            if(view.id!=R.id.v_state_loading&&view.id!=R.id.v_state_failed){
                break
            }else{
                view = null
            }
        }
        // With no qualifying child, the first transition that touches the content throws.
        view?.apply {
            alpha = 0f
            visibility = View.GONE
        }?:throw Exception("NetworkStateView childView <= 0")
    }

    /**
     * Starts as success, so the loading switch in onFinishInflate fades the content out rather
     * than returning early.
     */
    private var state=state_success

    init {
        if(context is LifecycleOwner){
            // Replays the failed view's retry listener, which shows loading and relaunches the
            // block that failed.
            AppEvents.login.observe(context){
                if(isReLogin){
                    btn_state_failed_retry.callOnClick()
                }
                isReLogin=false
            }
        }
    }

    private fun getAnimatorListener(start:()->Unit,end:()->Unit):Animator.AnimatorListener = object :Animator.AnimatorListener{
        override fun onAnimationStart(animation: Animator) {
            start.invoke()
        }

        override fun onAnimationEnd(animation: Animator) {
            end.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }


    private fun refresh(coroutineScope: CoroutineScope, block:suspend()->Unit){
        launch(coroutineScope,block)
    }

    /**
     * Returns early on a repeated state, so a second error with a new message leaves the old text
     * and retry in place. For example, going from loading to failed fades v_loading out and
     * v_failed in.
     */
    private fun updateStateView(state:Int,msg:String="",retry:()->Unit={}){
        if(this.state==state){
            return
        }
        val hideView=when(this.state){
            state_success->v_content
            state_loading->v_loading
            state_failed->v_failed
            else -> null
        }
        this.state=state
        val showView=when(state){
            state_success->v_content
            state_loading->v_loading
            state_failed->v_failed.apply {
                // The caller's message is shown only while connected; otherwise a fixed offline
                // text replaces it.
                if(isNetworkConnected(context)){
                    tv_state_failed_msg.text=msg
                }else{
                    tv_state_failed_msg.text="连接失败，请检查网络"
                }
                // The listener is replaced on every switch to failed, so only the latest retry
                // runs.
                btn_state_failed_retry.setOnClickListener {
                    loading()
                    retry()
                }
            }
            else -> null
        }
        // Alpha is forced to 1 at the start so the fade-out is visible, and the view becomes GONE
        // once it reaches 0.
        hideView?.animate()?.alpha(0f)?.setDuration(200L)?.setInterpolator(LinearInterpolator())?.setListener(getAnimatorListener({ hideView.alpha = 1f },{ hideView.visibility = View.GONE }))?.start()
        // The view becomes visible at the start, and alpha is set to 1 again at the end.
        showView?.animate()?.alpha(1f)?.setDuration(200L)?.setInterpolator(LinearInterpolator())?.setListener(getAnimatorListener({ showView.visibility = View.VISIBLE },{ showView.alpha = 1f }))?.start()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout editor so the preview shows the content.
        if(!isInEditMode){
            updateStateView(state_loading)
        }
    }

    fun success(){
        // Posting queues the switch on the view's UI thread, so these calls also work from
        // background threads.
        post {
            updateStateView(state_success)
        }
    }

    fun loading(){
        post {
            updateStateView(state_loading)
        }
    }

    fun error(msg:String?,retry:()->Unit){
        post {
            updateStateView(state_failed, msg = msg?:"",retry = retry)
        }
    }

    fun isNetworkConnected(context: Context?):Boolean{
        if(context!=null){
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // False when there is no active network or the context is null.
            return manager.activeNetworkInfo?.isConnected == true
        }
        return false
    }

    /**
     * The two message callbacks show the failed state with a retry that calls refresh; the last
     * one also sets isReLogin so a later login retries automatically.
     */
    fun launch(coroutineScope: CoroutineScope, block:suspend()->Unit):Job = LoadingLauncher.launch(coroutineScope,block
            ,{loading()}
            ,null
            ,{success()}
            ,{ msg -> error(msg){ refresh(coroutineScope,block) } }
            ,{ msg ->
                isReLogin=true
                error(msg){ refresh(coroutineScope,block) }
            })



}
