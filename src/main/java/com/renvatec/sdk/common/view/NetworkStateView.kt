/*
 * Switches a container between three overlaid layers, a loading view, a failure view with a
 * message and retry button, and the first ordinary child as content, cross-fading from the old
 * layer to the new one over 200 ms. Public calls (loading, success, error) post to the view's
 * message queue, and updateStateView records the integer state and drives the fades. launch ties a
 * coroutine block to these states through LoadingLauncher, and a failed run's retry relaunches the
 * same block. While attached, a NetworkMonitor callback presses retry when a network returns
 * during the failed state.
 */
package com.renvatec.sdk.common.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.renvatec.sdk.common.R
import app.common.api.LoadingLauncher
import app.network.NetworkMonitor
import kotlinx.coroutines.CoroutineScope

open class NetworkStateView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflated on first use and inserted at index 0 so it sits beneath the content child, starting
     * invisible so the first fade-in starts from zero.
     */
    private val v_loading: View by lazy {
        val inflate =
            LayoutInflater.from(context)
                .inflate(R.layout.hx_sdk_common_network_state_loading_view, this, false)
        inflate.alpha = 0f
        inflate.visibility = View.GONE
        addView(inflate, 0)
        inflate
    }
    private val v_failed: View by lazy {
        val inflate =
            LayoutInflater.from(context)
                .inflate(R.layout.hx_sdk_common_network_state_failed_view, this, false)
        inflate.alpha = 0f
        inflate.visibility = View.GONE
        addView(inflate, 0)
        inflate
    }
    private val tv_state_failed_msg by lazy {
        v_failed.findViewById<TextView>(R.id.tv_state_failed_msg)
    }
    private val btn_state_failed_retry by lazy {
        v_failed.findViewById<View>(R.id.btn_state_failed_retry)
    }
    /**
     * Picks the first child whose id is not one of the two state-layer ids and hides it. It throws
     * if no such child exists, so the layout must declare a content child.
     */
    private val v_content: View by lazy {
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt.id == R.id.v_state_loading || childAt.id == R.id.v_state_failed) {
                continue
            }
            childAt.alpha = 0f
            childAt.visibility = View.GONE
            return@lazy childAt
        }
        throw Exception("NetworkStateView childView <= 0")
    }

    private fun getAnimatorListener(
        start: (() -> Unit),
        end: (() -> Unit)
    ) = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            end()
        }

        override fun onAnimationStart(animation: Animator) {
            start()
        }

    }

    private fun refresh(
        coroutineScope: CoroutineScope,
        block: suspend () -> Unit
    ) {
        launch(coroutineScope,block)
    }

    private fun updateStateView(
        state: Int,
        msg: String = "",
        retry: () -> Unit = {}
    ) {
        // A request for the current state returns here, so a repeated loading() (for example, the
        // retry button's call followed by another) causes no new fade.
        val preState = this.state
        if (preState == state) return
        this.state = state
        val preView = when (preState) {
            state_success -> v_content
            state_loading -> v_loading
            state_failed -> v_failed
            else -> null
        }
        val view = when (state) {
            state_success -> v_content
            state_loading -> v_loading
            state_failed -> {
                tv_state_failed_msg.text = msg
                btn_state_failed_retry.setOnClickListener {
                    loading()
                    retry()
                }
                v_failed
            }
            else -> null
        }
        // The outgoing layer is made visible at the start so its fade is seen, then set to GONE at
        // the end so it no longer takes touches.
        preView?.apply {
            animate()?.alpha(0f)?.setDuration(200)?.setInterpolator(LinearInterpolator())
                ?.setListener(getAnimatorListener(
                    { visibility = View.VISIBLE },
                    { visibility = View.GONE }))?.start()
        }
        view?.apply {
            animate()?.alpha(1f)?.setDuration(200)?.setInterpolator(LinearInterpolator())
                ?.setListener(getAnimatorListener(
                    { visibility = View.VISIBLE },
                    { visibility = View.VISIBLE })
                )
                ?.start()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 如果当前是IDE的布局预览，就不做任何处理
        if (isInEditMode) return
        // The initial state is success, so this first transition fades the content child out and
        // the loading layer in.
        updateStateView(state_loading)
    }

    fun error(msg: String?, retry: () -> Unit) {
        post {
            // A null message becomes an empty label.
            updateStateView(state_failed, msg?:"", retry)
        }
    }

    fun launch(
        coroutineScope: CoroutineScope,
        block: suspend () -> Unit
    ) = LoadingLauncher.launch(coroutineScope, block, {
        // Each path only posts a state change, so the callbacks may run on any thread.
        loading()
    }, null, onSuccess = {
        success()
    }, onError = {msg ->
        this.error(msg) {
            // Retry reruns the same block in the same scope, restarting the loading, success or
            // failure cycle.
            refresh(coroutineScope, block)
        }
    })

    fun loading() {
        post {
            updateStateView(state_loading)
        }
    }

    private val networkState by lazy {
        NetworkMonitor(context) {
            // Retry automatically once the network becomes available again
            if (state == state_failed && it != NetworkMonitor.NetworkType.unknown) {
                post {
                    // Clicking the button reuses its listener, so an automatic retry shows loading
                    // and reruns the stored retry lambda like a manual tap.
                    btn_state_failed_retry.callOnClick()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The monitor is registered only while attached, so it cannot fire after the view leaves
        // the window.
        networkState.registerCallback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        networkState.unregisterCallback()
    }

    private var state = state_success

    fun success() {
        post {
            updateStateView(state_success)
        }
    }

    companion object {
        const val state_success = 1
        const val state_loading = 2
        const val state_failed = 3
    }

}
