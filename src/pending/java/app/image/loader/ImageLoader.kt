/*
 * Loads images into an ImageView from several kinds of host (Activity, View, Fragment, Context or
 * c), or downloads a URL to a File through callbacks. Each public entry turns its host into an m
 * with toRequestManager and passes the result to one private loader. The loader does nothing
 * unless both the manager and the view are non-null. It then builds a request whose options all
 * take the same defaultImage. downloadFile instead registers the progress callback with
 * ProgressTracker, reports loading(true) and hands a FileTarget to the request, which later turns
 * completion, failure or clearing into the caller's callbacks.
 */
package app.image.loader

import a.p.a.c
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.ui.loading.ProgressTracker
import f.d.a.d
import f.d.a.m
import f.d.a.r.o.j
import f.d.a.v.h
import f.d.a.v.l.n
import f.d.a.v.m.f
import java.io.File

/**
 * Holds no fields, so the only state across calls is whatever ProgressTracker keeps per URL.
 */
object ImageLoader {
    fun loadActivityImage(
        activity: Activity?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        // A null activity, or one whose manager creation throws, gives a null manager, so the call
        // returns without touching imageView.
        loadImageByUrl(
            activity.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    fun loadContextImage(
        context: Context?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageByUrl(
            context.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    /**
     * imageId stays nullable and goes straight to m(id) without a check.
     */
    fun loadViewImageById(
        view: View?, imageId: Int?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageById(
            view.toRequestManager(), imageId, imageView, defaultImage
        )
    }

    fun loadViewImage(
        view: View?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageByUrl(
            view.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    fun loadFragmentImageById(
        fragment: Fragment?, imageId: Int?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageById(
            fragment.toRequestManager(), imageId, imageView, defaultImage
        )
    }

    fun loadFragmentImage(
        fragment: Fragment?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageByUrl(
            fragment.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    /**
     * toRequestManager tests Activity before c, so a c that is also an Activity is routed to d.B,
     * not d.G.
     */
    fun loadFragmentActivityImage(
        fragmentActivity: c?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadImageByUrl(
            fragmentActivity.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    /**
     * Differs from loadViewImage only in calling x() on the manager before q.
     */
    fun loadViewGif(
        view: View?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadGifByUrl(
            view.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    fun loadViewBitmap(
        view: View?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        loadBitmapByUrl(
            view.toRequestManager(), imageUrl, imageView, defaultImage
        )
    }

    fun downloadFileFromContext(
        context: Context?,
        imageUrl: String,
        loading: ((Boolean) -> Unit),
        success: ((String, File) -> Unit),
        failed: (() -> Unit),
        progress: ((Long, Long) -> Unit)? = null
    ) {
        downloadFile(
            context.toRequestManager(), imageUrl, loading, success, failed, progress
        )
    }

    fun downloadFile(
        requestManager: m?,
        imageUrl: String,
        loading: ((Boolean) -> Unit),
        success: ((String, File) -> Unit),
        failed: (() -> Unit),
        progress: ((Long, Long) -> Unit)? = null
    ) {
        // With no manager, failed() runs synchronously, loading is never called and progress is
        // never registered.
        if (requestManager == null) {
            failed()
            return
        }
        // Registration happens before the request is issued and uses the same URL string, so
        // progress can be matched from the start.
        ProgressTracker.register(imageUrl, progress)
        loading(true)
        // FileTarget keeps the URL so success can report which download finished.
        requestManager?.B()?.q(imageUrl)?.n1(
            FileTarget(loading, failed, success, imageUrl)
        )
    }

    /**
     * On success and on failure the result callback runs before loading(false). A caller can
     * therefore still read its busy state inside success or failed.
     */
    class FileTarget(
        private val loading: (Boolean) -> Unit,
        private val failed: (() -> Unit),
        private val success: (String, File) -> Unit,
        private val url: String,
    ) : n<File>() {
        override fun c(resource: File, transition: f<in File>?) {
            success(url, resource)
            loading(false)
        }

        override fun k(errorDrawable: Drawable?) {
            super.k(errorDrawable)
            failed()
            loading(false)
        }

        /**
         * loading(true) was already sent by downloadFile, so the loading callback may receive true
         * twice in a row.
         */
        override fun n(placeholder: Drawable?) {
            super.n(placeholder)
            loading(true)
        }

        /**
         * A cleared request reports loading(false) only. Neither success nor failed runs.
         */
        override fun o(placeholder: Drawable?) {
            loading(false)
        }
    }

    // Picks the request manager matching the host type; null when none matches or creation fails.
    private fun Any?.toRequestManager(): m? {
        try {
            // Runtime types are tested in order. An Activity passed through loadContextImage still
            // matches the Activity branch before Context. Anything unmatched, such as a String,
            // yields null.
            return when (this) {
                is Activity -> d.B(this)
                is View -> d.E(this)
                is Fragment -> d.F(this)
                is android.app.Fragment -> d.C(this)
                is c -> d.G(this)
                is Context -> d.D(this)
                else -> null
            }
        } catch (e: Exception) {
            // The exception is printed and swallowed. Callers see null: the image loaders do
            // nothing and downloadFile calls failed.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Mirrors loadImageByUrl but passes a resource id through m instead of a URL through q.
     */
    private fun loadImageById(
        requestManager: m?, id: Int?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        if (imageView != null && requestManager != null) {
            requestManager.m(id)?.a(
                h().apply {
                    // The same defaultImage goes to C0, x and z. When callers omit it, 0 is passed
                    // to all three.
                    C0(defaultImage)
                    x(defaultImage)
                    z(defaultImage)
                    M0(false)
                    r(j.a)
                }
            )?.q1(imageView)
        }
    }

    private fun loadImageByUrl(
        requestManager: m?, url: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        if (imageView != null && requestManager != null) {
            requestManager.q(url)?.a(
                h().apply {
                    C0(defaultImage)
                    x(defaultImage)
                    z(defaultImage)
                    M0(false)
                    r(j.a)
                }
            )?.q1(imageView)
        }
    }

    private fun loadGifByUrl(
        requestManager: m?, gifUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        if (imageView != null && requestManager != null) {
            requestManager.x()?.q(gifUrl)?.a(
                h().apply {
                    C0(defaultImage)
                    x(defaultImage)
                    z(defaultImage)
                    M0(false)
                    r(j.a)
                }
            )?.q1(imageView)
        }
    }

    private fun loadBitmapByUrl(
        requestManager: m?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0
    ) {
        if (imageView != null && requestManager != null) {
            // Calling u() before q is the only difference from loadImageByUrl, and the options
            // match it call for call.
            requestManager.u()?.q(imageUrl)?.a(
                h().apply {
                    C0(defaultImage)
                    x(defaultImage)
                    z(defaultImage)
                    M0(false)
                    r(j.a)
                }
            )?.q1(imageView)
        }
    }
}
