/*
 * Lets the user pick up to a capped number of JPEG and PNG images from the device media store in a
 * three-column grid, and returns them as copied cache-file paths. `launch` starts it for a result,
 * passing the cap and earlier paths. `onCreate` wires the grid and asks for read permission. Only
 * on grant does `loadImages` fill `data` and preselect images whose URI path matches an earlier
 * path. Taps toggle URIs in `selectList`, whose order drives the badge numbers. Confirming copies
 * each selected image into `cacheRoot` and returns the paths under `RESULT_SELECT_LIST`. Denial
 * just finishes.
 */
package com.minonix.app.ui.main.mine.feedbook

import androidx.fragment.app.FragmentActivity
import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dimen.dp2px
import app.permission.ui.PermissionFragment
import com.bumptech.glide.Glide
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R
import java.io.File

class JySelectImageActivity : BaseActivity() {

    companion object LAUNCHER {

        private val READ_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        private const val INTENT_MAX_SELECT = "intent_maxSelect"
        private const val INTENT_DEFAULT_SELECT = "intent_defaultSelect"

        const val RESULT_SELECT_LIST = "result_selectList"

        /**
         * `loadImages` can only match `defaultSelect` entries shaped like paths this activity
         * returned earlier under `RESULT_SELECT_LIST`. Other strings preselect nothing.
         */
        fun launch(
            activity: FragmentActivity,
            maxSelect: Int,
            requestCode: Int,
            defaultSelect: ArrayList<String>
        ) {

            val intent = Intent(activity, JySelectImageActivity::class.java)
            intent.putStringArrayListExtra(INTENT_DEFAULT_SELECT, defaultSelect)
            intent.putExtra(INTENT_MAX_SELECT, maxSelect)
            activity.startActivityForResult(intent, requestCode)
        }

        fun launchWithDefaultCode(
            activity: FragmentActivity,
            requestCode: Int,
            defaultSelect: ArrayList<String>
        ) {
            // Uses a cap of 9, the same value `maxSelect` falls back to when the extra is missing.
            launch(activity, 9, requestCode, defaultSelect)
        }
    }

    private val defaultSelect: ArrayList<String> by lazy {
        // An absent extra becomes an empty list, so nothing is preselected.
        intent.getStringArrayListExtra(INTENT_DEFAULT_SELECT) ?: arrayListOf()
    }

    private val maxSelect: Int by lazy {
        intent.getIntExtra(INTENT_MAX_SELECT, 9)
    }

    /**
     * `data` holds every queried image in query order, and `selectList` holds chosen URIs in tap
     * order, so a URI's index plus one is its badge number.
     */
    private val data = arrayListOf<Uri>()
    private val selectList = arrayListOf<Uri>()

    private val gridLayoutManager by lazy {
        GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
    }
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {

            /**
             * The spacing is converted to pixels once, when the decoration is first created.
             */
            private val spacing = this@JySelectImageActivity.dp2px(4F)
            private val spanCount = gridLayoutManager.spanCount

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val index = parent.getChildAdapterPosition(view)
                val column = index % spanCount
                // With spacing 12 and 3 columns, left/right are 0/8, 4/4 and 8/0, so every cell
                // loses 8 px and each gap between columns is 12.
                outRect.left = spacing * column / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // The first row gets no top offset and later rows get `spacing`, so vertical gaps
                // match horizontal ones.
                if (index < spanCount) {
                    outRect.top = 0
                } else {
                    outRect.top = spacing
                }
                outRect.bottom = 0
            }
        }
    }

    private val adapter by lazy {
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.jy_select_image_list_item,
                    parent,
                    false
                )
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val uri = data[position]

                val imageView = holder.itemView.findViewById<ImageView>(R.id.jy_imageView)
                val btnSelect = holder.itemView.findViewById<View>(R.id.jy_btn_select)
                val tvSelect = holder.itemView.findViewById<TextView>(R.id.jy_tv_select)

                if (selectList.any { it == uri }) {
                    // The badge is one-based; the first selected image shows 1.
                    tvSelect.text = (selectList.indexOf(uri) + 1).toString()
                    tvSelect.setBackgroundResource(R.drawable.jy_select_image_list_item_select_1)
                } else {
                    tvSelect.text = ""
                    tvSelect.setBackgroundResource(R.drawable.jy_select_image_list_item_select_0)
                }

                btnSelect.setOnClickListener {
                    if (selectList.any { it == uri }) {
                        // Removing an entry shifts every later selection down by one, which is why
                        // the whole list is rebound below instead of this item only.
                        selectList.remove(uri)
                    } else {
                        // At the cap a toast is shown and the selection stays unchanged.
                        if (selectList.size >= maxSelect) {
                            this@JySelectImageActivity.showShortToast("最多只能选择${maxSelect}张图片")
                        } else {
                            selectList.add(uri)
                        }
                    }
                    notifyDataSetChanged()
                }
                // Glide loads straight from the content URI, so no file access is needed for
                // thumbnails.
                Glide.with(imageView).load(data[position]).into(imageView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.jy_select_image_activity)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.addItemDecoration(itemDecoration)
        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.adapter = adapter

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The launching intent is reused as the result, so the caller also gets back its
            // original extras.
            val intent = intent
            intent.putStringArrayListExtra(
                RESULT_SELECT_LIST,
                ArrayList(selectList.map { copyUriToFile(it).path })
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Images load only after read permission is granted. Denial finishes without calling
        // `setResult`.
        PermissionFragment().requestPermissionsWithCallbacks(this, READ_PERMISSIONS, { loadImages() }, { finish() })
    }

    private val cacheRoot by lazy { File(cacheDir, "/SelectImage/UriToFile") }

    // 根据 uri.path 判断选中该图片
    private fun isSameCacheFile(uri: Uri, s: String): Boolean {
        // For a URI path `/external/images/media/42` with display name `IMG_1.jpg`, the cached
        // path is `cacheRoot/external/images/media/42.IMG_1`. Removing `cacheRoot` and cutting at
        // the last dot gives back `/external/images/media/42`.
        return uri.path == s.replace(cacheRoot.path, "").substringBeforeLast(".")
    }

    private fun loadImages() {
        val newData = arrayListOf<Uri>()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Images.Media._ID)
        // Matches either MIME type; the two `?` placeholders are bound in order from
        // `selectionArgs`.
        val selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                MediaStore.Images.Media.MIME_TYPE + "=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png")
        // Newest-modified images come first in the grid.
        val orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc"
        val cursor: Cursor? = contentResolver.query(
            mImageUri,
            columns,
            selection,
            selectionArgs,
            orderBy
        )
        cursor?.apply {
            while (moveToNext()) {
                val index = getColumnIndex(MediaStore.Images.Media._ID)
                val id = getLong(index)
                val uri = ContentUris.withAppendedId(mImageUri, id)
                newData.add(uri)
                // Preselected URIs are appended in media-store order, not in the order of
                // `defaultSelect`.
                if (defaultSelect.any { isSameCacheFile(uri, it) }) {
                    selectList.add(uri)
                }
            }
        }
        cursor?.close()
        // Replaces `data` wholesale, so a second call would not duplicate grid items.
        data.clear()
        data.addAll(newData)
        adapter.notifyDataSetChanged()
    }

    private fun getDisplayName(uri: Uri): String {
        var result = ""
        contentResolver.query(
            uri,
            arrayOf(MediaStore.Images.Media.DISPLAY_NAME),
            null,
            null,
            null
        )
            ?.apply {
                // No row yields an empty string. A name without a dot also yields an empty string,
                // because the fallback of `substringBeforeLast` is "".
                result = if (moveToFirst()) {
                    val index = getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    getString(index).substringBeforeLast(".", "")
                } else {
                    ""
                }
            }?.close()
        return result
    }

    // 将 uri 对应的图片复制到缓存目录
    private fun copyUriToFile(uri: Uri): File {
        val displayName = getDisplayName(uri)
        // Building the name from the URI path plus the stripped display name is what lets
        // `isSameCacheFile` map this file back to its URI.
        val file = File(cacheRoot, "/${uri.path}.${displayName}")
        // If no input stream opens, nothing is written and the file is still returned. An existing
        // file at that path is overwritten.
        contentResolver.openInputStream(uri)?.use { inputStream ->
            file.parentFile?.mkdirs()
            file.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return file
    }
}
