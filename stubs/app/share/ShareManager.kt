// Stand-in for the social share SDK (WeChat and others), which no registry serves: sharing hands
// the content to the system's share sheet instead.
package app.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import java.io.File

/** The picture that goes with a share: a bitmap, a file or an address. */
class ShareImage private constructor(val bitmap: Bitmap?, val file: File?, val url: String?) {
    constructor(bitmap: Bitmap) : this(bitmap, null, null)
    constructor(file: File) : this(null, file, null)
    constructor(url: String) : this(null, null, url)
}

class ShareContent(val link: String, val title: String, val desc: String, val image: ShareImage?)

object ShareManager {
    fun share(context: Context, content: ShareContent) {
        val text = listOf(content.title, content.desc, content.link).filter { it.isNotEmpty() }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, content.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, content.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
