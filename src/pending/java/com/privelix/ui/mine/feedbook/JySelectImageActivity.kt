/*
 * Shows a three-column grid of the device's JPEG and PNG images, newest first, and lets the user
 * pick up to a limit. A caller starts it for a result with that limit and paths it got back
 * earlier. After the permission callback, loadData fills data and preselects the URIs that match
 * those paths. Taps toggle URIs in selectList, whose order drives the numbered badges. On confirm,
 * toFile copies each pick into the cache and the copies' paths go back in a form isEquals can
 * match on a later launch.
 */
package com.privelix.ui.mine.feedbook

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import com.privelix.image.loadImage
import com.privelix.ui.BaseActivity
import com.privelix.util.density.DensityUtil
import com.privelix.util.permission.PermissionHelper
import com.privelix.util.toast.ToastUtil
import java.io.File
import java.io.FileOutputStream

class JySelectImageActivity : BaseActivity() {
    companion object {
        private val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        const val EXTRA_MAX_SELECT = "intent_maxSelect"
        const val EXTRA_DEFAULT_SELECT = "intent_defaultSelect"
        const val EXTRA_RESULT_SELECT_LIST = "result_selectList"
        /**
         * Uses a limit of 9, the same value maxSelect falls back to when the extra is missing.
         */
        fun startWithDefaultMax(
            activity: c.p.a.c,
            requestCode: Int,
            defaultSelect: ArrayList<String?>
        ) {
            start(activity, 9, requestCode, defaultSelect)
        }

        fun start(
            activity: c.p.a.c,
            maxSelect: Int,
            requestCode: Int,
            defaultSelect: ArrayList<String?>
        ) {
            // Only entries in defaultSelect that are paths this screen returned before can be
            // matched back to gallery URIs by isEquals.
            val intent = Intent(activity, JySelectImageActivity::class.java)
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECT, defaultSelect)
            intent.putExtra(EXTRA_MAX_SELECT, maxSelect)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val gridLayoutManager by lazy {
        GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
    }
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spacing = DensityUtil.dp2px(this@JySelectImageActivity, 4)
            private val spanCount = gridLayoutManager.spanCount
            /**
             * Splits the spacing so each column gap equals it and outer edges get none. With 3
             * spans and a spacing of 12 px, column 0 gets left 0 and right 8, column 1 gets 4 and
             * 4, and column 2 gets 8 and 0, so each gap is 8+4 or 4+8 = 12.
             */
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                val column = pos % spanCount
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // The first row has no top gap, later rows get the spacing above them, and no item
                // gets bottom space.
                if (pos < spanCount) {
                    outRect.top = 0
                } else {
                    outRect.top = spacing
                }
                outRect.bottom = 0
            }
        }
    }
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
            ): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.jy_select_image_list_item, parent, false)
                return SelectImageViewHolder(
                    view, view
                )
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView
                val uri = data[position]
                val imageView = view.findViewById<ImageView>(R.id.jy_imageView)
                val btnSelect = view.findViewById<View>(R.id.jy_btn_select)
                val tvSelect = view.findViewById<TextView>(R.id.jy_tv_select)
                // The badge shows the 1-based place in selectList, so it reflects tap order, not
                // grid order.
                if (selectList.contains(uri)) {
                    tvSelect.text = (selectList.indexOf(uri) + 1).toString()
                    tvSelect.setBackgroundResource(R.drawable.jy_select_image_list_item_select_1)
                } else {
                    tvSelect.text = ""
                    tvSelect.setBackgroundResource(R.drawable.jy_select_image_list_item_select_0)
                }
                btnSelect.setOnClickListener {
                    if (selectList.contains(uri)) {
                        selectList.remove(uri)
                    } else {
                        // Deselecting is always allowed; adding is refused with a toast naming the
                        // limit once it is reached.
                        if (selectList.size >= maxSelect) {
                            ToastUtil.show(
                                this@JySelectImageActivity,
                                "最多只能选择" + maxSelect + "张图片"
                            )
                        } else {
                            selectList.add(uri)
                        }
                    }
                    // Rebinds every item because removing one URI shifts the numbers of all later
                    // selections.
                    notifyDataSetChanged()
                }
                imageView.loadImage(view, uri)
            }
        }
    }
    private val maxSelect by lazy { intent.getIntExtra(EXTRA_MAX_SELECT, 9) }
    private val defaultSelect by lazy {
        intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECT)
    }
    /**
     * data holds every listed URI in grid order, and selectList holds the chosen ones in tap
     * order.
     */
    private val data = ArrayList<Uri>()
    private val selectList = ArrayList<Uri>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.jy_select_image_activity)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = gridLayoutManager
            adapter = this@JySelectImageActivity.adapter
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The result list is put on the intent that started this screen and handed back with
            // it.
            val intent: Intent = this@JySelectImageActivity.intent
            intent.putStringArrayListExtra(
                EXTRA_RESULT_SELECT_LIST,
                ArrayList<String>(selectList.map { uri -> toFile(uri).path })
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Loading waits for the permission request: the first callback fills the grid and the
        // second closes the screen.
        PermissionHelper().request(this, PERMISSIONS, { loadData() }, { finish() })
    }

    private fun loadData() {
        val tempList = ArrayList<Uri>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png")
        val cursor: Cursor? =
            contentResolver.query(
                imageUri,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " desc"
            )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    image_id
                );
                tempList.add(uri)
                // Preselected URIs are added in query order, so their numbers follow the
                // newest-first order rather than the order of defaultSelect.
                val isDefaultSelect = defaultSelect.any { isEquals(uri, it) }
                if (isDefaultSelect) {
                    selectList.add(uri)
                }
            }
        }
        cursor?.close()
        data.clear()
        data.addAll(tempList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Reverses the naming used by toFile by stripping the cache root and the extension. For a uri
     * path /external/images/media/42 with a jpg name, the copy is
     * cacheRoot/external/images/media/42.jpg. Removing cacheRoot's path leaves
     * /external/images/media/42.jpg, and cutting at the last dot gives back the uri path.
     */
    private fun isEquals(uri: Uri, path: String) =
        uri.path == path.replace(cacheRoot.path, "").substringBeforeLast(".")

    private val cacheRoot: File by lazy {
        File(this.cacheDir, "/SelectImage/UriToFile")
    }

    /**
     * Names the copy after the URI's path under cacheRoot, so one image always maps to the same
     * file and a later copy overwrites it. If no stream opens, nothing is written but the File is
     * still returned.
     */
    private fun toFile(uri: Uri): File {
        val subfix = suffix(uri)
        val result = File(cacheRoot, "/" + uri.path + "." + subfix)
        contentResolver.openInputStream(uri)?.use { input ->
            result.parentFile?.mkdirs()
            FileOutputStream(result).use { output -> input.copyTo(output) }
        }
        return result
    }

    /**
     * Takes the extension from the provider's display name. It returns an empty string when no row
     * comes back or the name has no dot.
     */
    private fun suffix(uri: Uri): String {
        val mimeType = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)

        mimeType?.use {
            if (it.moveToFirst()) {
                val displayName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                return displayName.substringAfterLast(".", "")
            }
        }
        return ""
    }
}
