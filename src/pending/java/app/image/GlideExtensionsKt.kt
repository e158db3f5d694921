/*
 * Extension functions that start an image request into an ImageView from a resource id, a Uri or a
 * URL string. Each ImageView extension gets an m from f.d.a.d using a view, context, fragment or
 * activity, and forwards to the matching m extension. That extension builds one options object
 * with the same five calls, may add transformation objects, and passes the target view to q1.
 * Placeholders arrive either as a Drawable, where null means none, or as a resource id, where 0
 * means none.
 */
package app.image

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import f.d.a.m

/**
 * The view given to E can differ from the ImageView that receives the image.
 */
fun ImageView.loadGif(view: View, resId: Int?, placeholder: Drawable? = null) {
    f.d.a.d.E(view).loadGif(resId, this, placeholder)
}

fun ImageView.loadGif(view: View, url: String?, placeholder: Drawable? = null) {
    f.d.a.d.E(view).loadGif(url, this, placeholder)
}

/**
 * The gif chain starts from x() before the resource id is set, and uses the same options block as
 * load.
 */
fun m.loadGif(resId: Int?, imageView: ImageView, placeholder: Drawable? = null) {
    x().m(resId)
        .a(f.d.a.v.h().apply {
            D0(placeholder)
            y(placeholder)
            A(placeholder)
            M0(false)
            r(f.d.a.r.o.j.a)
        })
        .q1(imageView)
}

fun m.loadGif(url: String?, imageView: ImageView, placeholder: Drawable? = null) {
    x().q(url)
        .a(f.d.a.v.h().apply {
            D0(placeholder)
            y(placeholder)
            A(placeholder)
            M0(false)
            r(f.d.a.r.o.j.a)
        })
        .q1(imageView)
}

fun ImageView.loadGifFrame(view: View, url: String?, placeholder: Drawable? = null) {
    f.d.a.d.E(view).loadGifFrame(url, this, placeholder)
}

/**
 * Same options as loadGif, but the chain starts from u() instead of x().
 */
fun m.loadGifFrame(url: String?, imageView: ImageView, placeholder: Drawable? = null) {
    u().q(url)
        .a(f.d.a.v.h().apply {
            D0(placeholder)
            y(placeholder)
            A(placeholder)
            M0(false)
            r(f.d.a.r.o.j.a)
        })
        .q1(imageView)
}

/**
 * An id of 0 means no placeholder, so null is passed on; any other id goes to a.j.d.d.h with the
 * view's context first.
 */
fun ImageView.load(uri: Uri?, placeholderRes: Int = 0) {
    f.d.a.d.E(this).load(uri, this, if (placeholderRes == 0) null else a.j.d.d.h(context, placeholderRes))
}

/**
 * Resolves to the Int overload below: load(url, 0) leads to m.load with placeholderRes 0, which
 * becomes a null Drawable before the Drawable overload runs.
 */
fun ImageView.load(url: String?) = load(url, 0)

fun ImageView.load(url: String?, @DrawableRes placeholderRes: Int) {
    f.d.a.d.E(this).load(url, this, placeholderRes)
}

fun ImageView.load(url: String?, default: Drawable) {
    f.d.a.d.E(this).load(url, this, default)
}

fun m.load(uri: Uri?, imageView: ImageView, placeholder: Drawable? = null) {
    e(uri).a(f.d.a.v.h().apply {
        D0(placeholder)
        y(placeholder)
        A(placeholder)
        M0(false)
        r(f.d.a.r.o.j.a)
    })
        .q1(imageView)
}

fun m.load(resId: Int?, imageView: ImageView, placeholder: Drawable? = null) {
    m(resId).a(f.d.a.v.h().apply {
        D0(placeholder)
        y(placeholder)
        A(placeholder)
        M0(false)
        r(f.d.a.r.o.j.a)
    })
        .q1(imageView)
}

/**
 * The id is turned into a Drawable once and then passed to the overload below, so URL loads share
 * one options block.
 */
fun m.load(url: String?, imageView: ImageView, placeholderRes: Int = 0) {
    val drawable = if (placeholderRes == 0) null else a.j.d.d.h(imageView.context, placeholderRes)
    load(url, imageView, drawable)
}

fun m.load(url: String?, imageView: ImageView, placeholder: Drawable? = null) {
    q(url).a(f.d.a.v.h().apply {
        D0(placeholder)
        y(placeholder)
        A(placeholder)
        M0(false)
        r(f.d.a.r.o.j.a)
    })
        .q1(imageView)
}


/**
 * These four overloads differ only in which f.d.a.d entry point supplies the m, and all pass the
 * Int default 0, never null.
 */
fun ImageView.loadBlur(context: Context, url: String?, placeholderRes: Int = 0) {
    f.d.a.d.D(context).loadBlur(url, this, placeholderRes)
}

fun ImageView.loadBlur(view: View, url: String?, placeholderRes: Int = 0) {
    f.d.a.d.E(view).loadBlur(url, this, placeholderRes)
}

fun ImageView.loadBlur(fragment: Fragment, url: String?, placeholderRes: Int = 0) {
    f.d.a.d.F(fragment).loadBlur(url, this, placeholderRes)
}

fun ImageView.loadBlur(activity: a.p.a.c, url: String?, placeholderRes: Int = 0) {
    f.d.a.d.G(activity).loadBlur(url, this, placeholderRes)
}

/**
 * The overlay alpha is (255 * 0.6f).toInt() = 153 out of 255.
 */
fun m.loadBlur(url: String?, imageView: ImageView, placeholderRes: Int? = null) {
    // Only a null id stops the load. The ImageView overloads pass 0 by default, so they always
    // reach the request below.
    placeholderRes ?: return
    q(url).a(f.d.a.v.h().apply {
        C0(placeholderRes)
        x(placeholderRes)
        z(placeholderRes)
        M0(false)
        r(f.d.a.r.o.j.a)
        // blur first, then darken with a 60% black overlay
        U0(BlurTransformation(imageView.context), ColorFilterTransformation(Color.argb((255 * 0.6f).toInt(), 0, 0, 0)))
    }).q1(imageView)
}

/**
 * Takes the m from the view's context rather than from the view itself.
 */
fun ImageView.loadColorFilter(url: String?, colorInt: Int, placeholderRes: Int = 0) {
    f.d.a.d.D(context).loadColorFilter(url, this, colorInt, placeholderRes)
}

fun m.loadColorFilter(url: String?, imageView: ImageView, colorInt: Int, placeholderRes: Int = 0) {
    q(url).a(f.d.a.v.h().apply {
        C0(placeholderRes)
        x(placeholderRes)
        z(placeholderRes)
        M0(false)
        r(f.d.a.r.o.j.a)
        // Applies only the caller's colour, with no blur step. placeholderRes is a non-null Int
        // here, so there is no early return as in loadBlur.
        P0(ColorFilterTransformation(colorInt))
    }).q1(imageView)
}
