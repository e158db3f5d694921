/*
 * Gives activities a shared base: a coroutine scope tied to the activity's life, two lazily built
 * loading dialogs, a per-id view lookup cache and control of status and navigation bar styling.
 * onCreate reports the start to the Umeng PushAgent and then styles the system bars, and onDestroy
 * cancels every coroutine started on the activity. setupStatusBar picks bar flags and colors by
 * API level. setFullscreen and setLightStatusBar later rewrite the same window flags, so whichever
 * of these runs last decides the look.
 */
package app.ui.base

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.loading.LoadingDialog
import app.ui.util.display.DimenUtil
import com.umeng.message.PushAgent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Subclasses launch coroutines directly on the activity, because it is its own CoroutineScope
 * backed by the private MainScope below.
 */
@Suppress("unused")
abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    /**
     * MainScope runs on the main dispatcher with a supervisor job, so one failed child coroutine
     * does not cancel its siblings; it lives until onDestroy.
     */
    private val scope = MainScope()

    /**
     * Both dialogs are built on first access and then reused for the activity's lifetime.
     */
    val loadingProgress by lazy { LoadingDialog(this) }

    val loadingDialog by lazy { app.dialog.LoadingDialog(this) }

    /**
     * Returns the same instance as the loadingDialog property.
     */
    fun loadingDialog() = loadingDialog

    /**
     * Null until the first findCachedView call creates it.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PushAgent.getInstance(this).onAppStart()

        // Runs after super.onCreate, so a subclass can change the bar style in its own onCreate
        // after calling super.
        setupStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the CoroutineScope extension on the activity itself, so it cancels the MainScope
        // job and every coroutine launched on it; later launches are cancelled at once.
        cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view by id, remembering the result for later calls.
    open fun findCachedView(id: Int): View? {
        // On a miss the findViewById result is stored, but a null result is not, so a missing id
        // is searched again on each call. Entries stay until clearViewCache, even if the view
        // leaves the layout.
        return (viewCache ?: hashMapOf<Int, View>().also { viewCache = it })[id] ?: findViewById<View>(id)?.also {
            viewCache?.put(id, it)
        }
    }

    private fun isDarkMode(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Masking keeps only the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED falls to the
            // else branch and counts as light, and below Q the method always reports light.
            val mode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return when (mode) {
                Configuration.UI_MODE_NIGHT_YES -> true
                Configuration.UI_MODE_NIGHT_NO -> false
                else -> return false
            }
        } else {
            return false
        }
    }

    fun setupStatusBar() {
        // The first matching branch wins, from the newest API level down, and below Lollipop
        // nothing changes. Every branch drops the translucent and fullscreen flags and lets the
        // window draw its own bar backgrounds, which statusBarColor and navigationBarColor need in
        // order to take effect.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Example: on API 29 with night mode on, the flags are only LAYOUT_STABLE and
                // LAYOUT_FULLSCREEN, so icons stay light over a black navigation bar; otherwise
                // dark icons are requested on both bars over white.
                if (isDarkMode()) {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                } else {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                }
                // A transparent status bar with LAYOUT_FULLSCREEN lets content draw under it;
                // applyStatusBarPadding can push views back below it.
                window.statusBarColor = getColor(android.R.color.transparent)
                window.navigationBarColor = getColor(if (isDarkMode()) android.R.color.black else android.R.color.white)
                window.setBackgroundDrawable(ColorDrawable(getColor(android.R.color.white)))
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // API 26 to 28 always use dark icons and a white navigation bar, whatever the
                // night mode.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                window.statusBarColor = getColor(android.R.color.transparent)
                window.navigationBarColor = getColor(android.R.color.white)
                window.setBackgroundDrawable(ColorDrawable(getColor(android.R.color.white)))
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // LIGHT_NAVIGATION_BAR exists only from API 26, so API 23 to 25 leave the
                // navigation bar unchanged.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.statusBarColor = getColor(android.R.color.transparent)
                window.setBackgroundDrawable(ColorDrawable(getColor(android.R.color.white)))
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // LIGHT_STATUS_BAR needs API 23, so on API 21 and 22 the status bar keeps light
                // icons and its color is not set here.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, android.R.color.white)))
            }
        }
    }

    fun applyStatusBarPadding(view: View) {
        // Adds the status bar height to the current top padding; each call adds it again, so a
        // view padded twice gets double the height.
        view.setPadding(view.paddingLeft, view.paddingTop + DimenUtil.getStatusBarHeight(this), view.paddingRight, view.paddingBottom)
    }

    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            // FLAG_FULLSCREEN goes through window.attributes, and LAYOUT_NO_LIMITS lets the window
            // extend past the screen decorations.
            window.attributes = window.attributes.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.decorView.apply {
                // Immersive sticky hides both bars; a swipe shows them briefly before they hide
                // again.
                systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        } else {
            window.attributes = window.attributes.apply {
                flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            // The hide flags overwrote systemUiVisibility, so setupStatusBar rebuilds the
            // per-version bar style rather than restoring the earlier value.
            setupStatusBar()
        }
    }

    fun setLightStatusBar(isLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read-modify-write changes only the LIGHT_STATUS_BAR bit. Example: STABLE,
            // LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR with isLight false leaves STABLE and
            // LAYOUT_FULLSCREEN. Below API 23 the call does nothing.
            var flag = window.decorView.systemUiVisibility
            if (isLight) {
                flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flag = flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            window.decorView.systemUiVisibility = (flag)
        }
    }
}
