package app.image

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** Shows the image at [url] in this view (Glide); an empty url shows nothing. */
fun ImageView.loadUrl(url: String?) {
    Glide.with(this).load(url).into(this)
}

/** Shows the image at [url], with [placeholderRes] while it loads and when it fails or is empty. */
fun ImageView.loadUrlPlaceholder(url: String?, @DrawableRes placeholderRes: Int) {
    Glide.with(this).load(url).placeholder(placeholderRes).error(placeholderRes).fallback(placeholderRes).into(this)
}
