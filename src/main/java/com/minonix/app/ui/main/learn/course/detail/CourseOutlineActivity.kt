/*
 * Shows a course outline text under a title supplied by the caller, and lets the user share a
 * snapshot of it. The launcher puts both strings into intent extras, and the lazy properties read
 * them back when onCreate first touches them. The share button renders the v_share layout to a
 * JPEG in the external cache, then hands that file, the title and the displayed text to
 * ShareManager.
 */
package com.minonix.app.ui.main.learn.course.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import app.image.save
import app.ui.base.BaseActivity
import com.minonix.app.R
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import java.io.File

class CourseOutlineActivity : BaseActivity() {

    companion object Launcher{

        private const val INTENT_STRING_KEY = "intent_string"

        private const val INTENT_NAME_KEY = "intent_name"

        /**
         * The string argument becomes the body text and title becomes the heading; both travel as
         * extras under the private keys, which only this launcher writes.
         */
        fun start(context: Context, string: String,title:String) {
            val intent = Intent(context, CourseOutlineActivity::class.java)
            intent.putExtra(INTENT_STRING_KEY, string)
            intent.putExtra(INTENT_NAME_KEY, title)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra becomes an empty string, so the TextViews never receive null.
     */
    private val stringExtra by lazy { intent.getStringExtra(INTENT_STRING_KEY) ?: "" }

    private val nameExtra by lazy { intent.getStringExtra(INTENT_NAME_KEY) ?: "" }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_course_outline_activity)

        applyStatusBarPadding(findViewById<FrameLayout>(R.id.v_titleBar1))

        applyStatusBarPadding(findViewById<FrameLayout>(R.id.v_titleBar2))

        // The hex literal is a Long because it exceeds Int.MAX_VALUE; toInt keeps the same 32 bits
        // as an ARGB colour int.
        window.navigationBarColor = 0xFF2467E9.toInt()

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_title).text = nameExtra
        findViewById<TextView>(R.id.tv_text).text = stringExtra
        findViewById<LinearLayout>(R.id.btn_share).setOnClickListener {
            // The file name is fixed, so each share overwrites the previous snapshot; mkdirs
            // creates the ShareOutline folder before the image is written.
            val file = File(externalCacheDir, "/ShareOutline/1.jpg").apply { parentFile?.mkdirs() }
            // drawToBitmap needs a laid-out view, which holds here because the click can only come
            // after the screen is shown.
            findViewById<LinearLayout>(R.id.v_share).drawToBitmap().save(file)

            ShareManager.share(
                this, ShareContent(
                    "", nameExtra,
                    findViewById<TextView>(R.id.tv_text).text.toString(), ShareImage(file)
                )
            )
        }
    }
}
