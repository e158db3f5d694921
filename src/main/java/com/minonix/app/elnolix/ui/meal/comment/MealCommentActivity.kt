/*
 * Collects a meal comment with a star rating and images, then submits it. The meal id comes from
 * an intent extra set by start. The image list's camera action opens the picker with its current
 * paths and replaces the list with the picked result. Submit runs under a loading indicator,
 * compresses the images off the main thread, sends everything to the meal service and closes the
 * screen.
 */
package com.minonix.app.elnolix.ui.meal.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import app.api.response.dataOrNull
import common.core.lib.feature.image.ImageCompressor
import app.meal.api.MealService
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.SelectImageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class MealCommentActivity : BaseActivity() {

    /**
     * Falls back to 0 when the extra is missing.
     */
    private val mealId by lazy { intent.getIntExtra(EXTRA_MEAL_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meal_comment_activity)

        findViewById<ImageListView>(R.id.imageListView).setCamera {
            val listView = findViewById<ImageListView>(R.id.imageListView)
            // The picked list replaces the shown list rather than adding to it.
            SelectImageActivity.launch(this, 9, listView.getPathList()) {
                listView.setData(it)
            }
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            submit()
        }
    }

    private fun submit() = loadingProgress.runWithLoading(this) {
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        // Blank or whitespace-only text ends submit silently, with no request and no message.
        if (content.isEmpty()) {
            return@runWithLoading
        }
        // Produces one compressed file per selected path, in list order.
        val files = withContext(Dispatchers.IO) {
            findViewById<ImageListView>(R.id.imageListView).getPathList().map { path ->
                ImageCompressor.compress(this@MealCommentActivity, File(path))
            }
        }
        // toInt drops the fraction, so a rating of 3.5 is sent as 3.
        val star = findViewById<RatingBar>(R.id.rb_star).rating.toInt()
        MealService.submitMealCommentWithImages(mealId, content, star, files).dataOrNull()
        showShortToast("评价成功")
        finish()
    }

    companion object {

        private const val EXTRA_MEAL_ID = "intent_mealId"

        fun start(context: Context, mealId: Int) {
            val intent = Intent(context, MealCommentActivity::class.java)
            intent.putExtra(EXTRA_MEAL_ID, mealId)
            context.startActivity(intent)
        }
    }
}
