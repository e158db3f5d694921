/*
 * Gives fragments a base that keeps one content view across view recreation and runs setup hooks
 * once per built content view: initView at the first onStart and lazyLoadData at the first
 * onResume. A fragment-owned MainScope is cancelled in onDestroy, each resume and pause is
 * reported to MobclickAgent as a page start and end, and a view lookup cache is emptied whenever
 * the view is destroyed.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.loading.LoadingDialog
import app.ui.util.display.DimenUtil
import com.umeng.analytics.MobclickAgent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

@Suppress("unused")
abstract class BaseFragment : Fragment(), CoroutineScope {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var isLazyLoad = false

    private var isInitView = false

    private var contentView: View? = null

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Built on first access with requireActivity, so that access must happen while the fragment is
     * attached or it throws IllegalStateException.
     */
    val loadingProgress by lazy { LoadingDialog(requireActivity()) }

    val loadingDialog by lazy { app.dialog.LoadingDialog(requireActivity()) }

    fun loadingDialog() = loadingDialog

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View?

    // The content view is created once and reused when the fragment's view is recreated.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The flags reset only when a new content view is built; if createContentView returns
        // null, the next onCreateView tries again.
        if (contentView == null) {
            contentView = createContentView(inflater, container)
            isInitView = false
            isLazyLoad = false
        }
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched on the fragment; this work keeps running across
        // onDestroyView until this point.
        cancel()
    }

    override fun onStart() {
        super.onStart()
        if (!isInitView) {
            isInitView = true
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause and keyed by the concrete subclass name.
        MobclickAgent.onPageStart(javaClass.name)
        if (!isLazyLoad) {
            isLazyLoad = true
            lazyLoadData()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache makes lookups after view recreation search the view again.
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
    }

    open fun onLoadComplete() {

    }

    protected abstract fun initView()

    protected abstract fun lazyLoadData()

    fun applyStatusBarPadding(view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + DimenUtil.getStatusBarHeight(requireContext()), view.paddingRight, view.paddingBottom)
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view by id in the fragment's view, remembering the result for later calls.
    open fun findCachedView(id: Int): View? {
        // Returns null when the fragment has no view, before onCreateView or after onDestroyView;
        // lookups that find nothing are not stored.
        return (viewCache ?: hashMapOf<Int, View>().also { viewCache = it })[id] ?: (view ?: return null).findViewById<View>(id)?.also {
            viewCache?.put(id, it)
        }
    }
}
