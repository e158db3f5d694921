/*
 * A FrameLayout that shows one of three views: its own content child, a lazily inflated loading
 * view or a lazily inflated failed view. Switching cross-fades the old and new views over 200 ms,
 * and updateStateView is the only place that changes the state. success, loading and error post
 * their changes to the view's message queue. launch connects a coroutine to these states through
 * LoadingLauncher, and a failure's retry reruns the same block. While the view is attached, a
 * NetworkMonitor presses the retry button when a network becomes available in the failed state.
 */
package com.minonix.app.common.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import app.common.api.LoadingLauncher
import app.network.NetworkMonitor
import com.minonix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 *
 * success状态下mainView可见,其他state隐藏
 * loading状态下mainView隐藏,loadingLayout显示
 * failed状态下failedLayout显示
 *
 */
open class NetworkStateView(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    companion object {
        const val state_success = 1
        const val state_loading = 2
        const val state_failed = 3
    }

    private var state: Int = state_success
    /**
     * Inserted at index 0, so it lies below the existing children in drawing order. It starts
     * transparent and GONE so that its first fade-in begins from zero.
     */
    private val v_loading by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.hx_sdk_common_network_state_loading_view, this, false
        ).apply {
            alpha = 0f
            visibility = View.GONE
            addView(this, 0)
        }
    }
    private val v_failed by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.hx_sdk_common_network_state_failed_view, this, false
        ).apply {
            alpha = 0f
            visibility = View.GONE
            addView(this, 0)
        }
    }
    private val tv_state_failed_msg by lazy { v_failed.findViewById<TextView>(R.id.tv_state_failed_msg) }
    private val btn_state_failed_retry by lazy { v_failed.findViewById<View>(R.id.btn_state_failed_retry) }
    /**
     * Takes the first child whose id is neither R.id.v_state_loading nor R.id.v_state_failed and
     * hides it on first access. It throws if no such child exists.
     */
    private val v_content by lazy {
        //将自身一个child视为content
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.id != R.id.v_state_loading && child.id != R.id.v_state_failed) {
                child.alpha = 0f
                child.visibility = View.GONE
                return@lazy child
            }
        }
        throw Exception("NetworkStateView childView <= 0")
    }

    private fun updateStateView(
        newState: Int, msg: String = "", retry: () -> Unit = {}
    ) {
        val oldState = state
        // A repeated state does nothing, so no animation restarts. A second error while already
        // failed keeps the old message and retry.
        if (oldState == newState) return
        state = newState
        val fromView: View? = when (oldState) {
            state_success -> v_content
            state_loading -> v_loading
            state_failed -> v_failed
            else -> null
        }
        val newView: View? = when (newState) {
            state_success -> {
                v_content
            }

            state_loading -> {
                v_loading
            }

            state_failed -> {
                tv_state_failed_msg.text = msg
                // The listener is replaced on each entry to failed. A click shows loading first,
                // then runs the caller's retry.
                btn_state_failed_retry.setOnClickListener {
                    loading()
                    retry()
                }
                v_failed
            }

            else -> null
        }
        // The old view stays VISIBLE while fading and becomes GONE only in onAnimationEnd. A
        // cancelled animation skips that, because onAnimationCancel is empty.
        fromView?.let {
            it.animate()?.alpha(0f)?.setDuration(200L)?.setInterpolator(LinearInterpolator())
                ?.setListener(getAnimatorListener({ it.visibility = View.VISIBLE }, { it.visibility = View.GONE }))
                ?.start()
        }
        newView?.let {
            it.animate()?.alpha(1f)?.setDuration(200L)?.setInterpolator(LinearInterpolator())
                ?.setListener(getAnimatorListener({ it.visibility = View.VISIBLE }, { it.alpha = 1f }))
                ?.start()
        }
    }

    private fun getAnimatorListener(
        start: () -> Unit, end: () -> Unit
    ) = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            start()
        }

        override fun onAnimationEnd(animation: Animator) {
            end()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * An update only acts while failed and with a known network type. The click is posted so that
     * it runs on the view's thread.
     */
    private val networkState: NetworkMonitor by lazy {
        NetworkMonitor(context) {
            /**
             * 有网络后自动重试
             */
            if (state == state_failed && it != NetworkMonitor.NetworkType.unknown) {
                post { btn_state_failed_retry.callOnClick() }
            }
        }
    }

    /**
     * The monitor is registered only between attach and detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        networkState.registerCallback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        networkState.unregisterCallback()
    }

    /**
     * The initial state is success, so this first call fades the content out and loading in. In
     * edit mode it is skipped, so the content child is never hidden.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            updateStateView(state_loading)
        }
    }

    /**
     * Because of post, these can be called from any thread, and the changes apply in the order
     * they were posted.
     */
    fun success() {
        post {
            updateStateView(state_success)
        }
    }

    fun loading() {
        post {
            updateStateView(state_loading)
        }
    }

    fun error(msg: String?, retry: () -> Unit) {
        post {
            updateStateView(state_failed, msg ?: "", retry)
        }
    }

    private fun refresh(coroutineScope: CoroutineScope, block: suspend () -> Unit) {
        launch(coroutineScope, block = block)
    }

    fun launch(
        coroutineScope: CoroutineScope,
        isShowLoading: Boolean = true,
        block: suspend () -> Unit
    ): Job {
        // Loading is shown at start if isShowLoading is true or the view is not in success. For
        // example, a silent reload from the failed state still replaces the failed view. On
        // failure, retry goes through refresh, which relaunches with loading shown.
        return LoadingLauncher.launch(coroutineScope, block, {
            if (isShowLoading || state != state_success) {
                loading()
            }
        }, null, {
            success()
        }, { msg ->
            error(msg) { refresh(coroutineScope, block) }
        })
    }
}
