/*
 * Extension functions that start Glide image loads into an ImageView from a URL string, a resource
 * id or a Uri. The ImageView wrappers choose the Glide scope from a Context, Fragment, c_2 or
 * View, then forward to the RequestManager extensions below. Those extensions build every request
 * the same way. The one optional drawable goes to D0, y and A, then M0(false) and
 * DiskCacheStrategy.a are applied before into(imageView). Int placeholder ids are first turned
 * into a drawable through d_2.h, and 0 means no drawable.
 */
package app.image2

import a.j.d.d_2
import a.p.a.c_2
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * loadUrl的简单封装，加载图片,俗称用来快速看效果吧
 */
inline fun ImageView.loadContext(context: Context, url: String?, placeholder: Int = 0) =
    Glide.with(context).loadUrlRequest(url, this, placeholder)

/**
 * Glide.with(fragment) ties the load to that fragment's lifecycle instead of the hosting
 * activity's.
 */
inline fun ImageView.loadFragment(fragment: Fragment, url: String?, placeholder: Int = 0) =
    Glide.with(fragment).loadUrlRequest(url, this, placeholder)

inline fun ImageView.loadActivity(activity: c_2, url: String?, placeholder: Int = 0) =
    Glide.with(activity).loadUrlRequest(url, this, placeholder)

/**
 * Unlike its siblings, placeholder has no default here, so every caller must pass one; 0 still
 * yields a null drawable.
 */
inline fun ImageView.loadView(view: View, url: String?, placeholder: Int) =
    Glide.with(view).loadUrlRequest(url, this, placeholder)


/**
 * glide request的封装，主要是减少代码的使用，以及拓展
 */
inline fun ImageView.loadBlurFragment(fragment: Fragment, url: String?, placeholder: Int = 0) =
    Glide.with(fragment).loadBlurUrl(url, this, placeholder)

inline fun ImageView.loadBlurActivity(activity: c_2, url: String?, placeholder: Int = 0) =
    Glide.with(activity).loadBlurUrl(url, this, placeholder)

inline fun ImageView.loadBlurView(view: View, url: String?, placeholder: Int = 0) =
    Glide.with(view).loadBlurUrl(url, this, placeholder)

inline fun ImageView.loadBlurContext(context: Context, url: String?, placeholder: Int = 0) =
    Glide.with(context).loadBlurUrl(url, this, placeholder)



/**
 * 使用drawable图片，而不是id的请求
 */
inline fun ImageView.loadUlrFromView(view: View, url: String?,holder: Drawable?=null) =
    Glide.with(view).loadUrlRequestWithPlaceholder(url, this,holder)
inline fun ImageView.loadResIdFromView(view: View, url: Int?,holder: Drawable?=null) =
    Glide.with(view).loadResIdRequest(url, this,holder)
/**
 * Resolves the placeholder id here, because loadUriRequest only accepts a Drawable. The id is
 * resolved with this ImageView's context, and 0 forwards null.
 */
inline fun ImageView.loadFileFromView(view: View, url: Uri?, placeholder: Int = 0) =
    Glide.with(view).loadUriRequest(url, this, if (placeholder != 0) d_2.h(context, placeholder) else null)
inline fun ImageView.loadResIdFromFragment(fragment: Fragment, url: Int?,holder: Drawable?=null) =
    Glide.with(fragment).loadResIdRequest(url, this,holder)

/**
 * Same chain as loadUrlRequestWithPlaceholder, except x() is called on the manager before
 * load(url).
 */
inline fun ImageView.loadAsGifFromView(view: View, url: String?,holder: Drawable?=null) =
    Glide.with(view).loadGifRequest(url, this,holder)

/**
 * Same chain again, but u() is called on the manager before load(url).
 */
inline fun ImageView.loadAsGifFrameFromView(view: View, url: String?,holder: Drawable?=null) =
    Glide.with(view).loadGifFrameRequest(url, this,holder)


/**
 * 一些glide的拓展功能实现
 */
fun RequestManager.loadUrlRequest(url: String?, imageView: ImageView, placeholder: Int = 0) {
    // Example: placeholder = 0 skips d_2.h and forwards null, while any other id is resolved
    // against imageView.context first.
    loadUrlRequestWithPlaceholder(
        url, imageView,
        if (placeholder != 0) d_2.h(imageView.context, placeholder) else null
    )
}

fun RequestManager.loadUrlRequestWithPlaceholder(url: String?, imageView: ImageView, drawable: Drawable? = null) {
    // The same drawable, possibly null, is handed to D0, y and A. The Int and Uri loaders below
    // repeat this chain with only the load argument changed.
    this.load(url)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .into(imageView)
}

fun RequestManager.loadResIdRequest(resId: Int?, imageView: ImageView, drawable: Drawable? = null) {
    this.load(resId)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .into(imageView)
}

fun RequestManager.loadUriRequest(uri: Uri?, imageView: ImageView, drawable: Drawable? = null) {
    this.load(uri)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .into(imageView)
}

fun RequestManager.loadGifRequest(url: String?, imageView: ImageView, drawable: Drawable? = null) {
    this.x()
        .load(url)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .into(imageView)
}

fun RequestManager.loadGifFrameRequest(url: String?, imageView: ImageView, drawable: Drawable? = null) {
    this.u()
        .load(url)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .into(imageView)
}

/**
 * Mirrors loadUrlRequest, so the id becomes a drawable only when it is non-zero.
 */
fun RequestManager.loadBlurUrl(url: String?, imageView: ImageView, placeholder: Int = 0) {
    loadBlurWithPlaceholder(
        url, imageView,
        if (placeholder != 0) d_2.h(imageView.context, placeholder) else null
    )
}

/**
 * 模糊图片，并叠加半透明的黑色遮罩
 */
fun RequestManager.loadBlurWithPlaceholder(url: String?, imageView: ImageView, drawable: Drawable? = null) {
    // Adds U0 with two transformations, given in this order: BlurTransformation, then a black
    // overlay. The overlay's alpha is 178.5f.toInt(), which truncates to 178 of 255, roughly 70%
    // opaque.
    this.load(url)
        .D0(drawable)
        .y(drawable)
        .A(drawable)
        .M0(false)
        .diskCacheStrategy(DiskCacheStrategy.a)
        .U0(BlurTransformation(imageView.context), ColorOverlayTransformation(Color.argb(178.5f.toInt(), 0, 0, 0)))
        .into(imageView)
}
