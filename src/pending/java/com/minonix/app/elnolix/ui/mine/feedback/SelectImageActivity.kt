/*
 * Shows the device's JPEG and PNG images in a three-column grid, lets the user pick up to a limit,
 * and returns the picks as copies in the app cache. Once the storage permission is granted,
 * loadImages fills data with content URIs, newest modified first, and preselects those whose cache
 * copies came in as defaultSelect. The adapter reads data and the shared selectList, whose order
 * sets each cell's number. Pressing OK copies each selected URI into cacheRoot and returns the
 * paths, which callers can pass back as defaultSelect to restore the selection.
 */
package com.minonix.app.elnolix.ui.mine.feedback

import a.p.a.c
import android.content.ContentUris
import android.content.Intent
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
import core.kit.app.ui.common.dimen.DimenUtil
import core.kit.app.ui.common.permission.PermissionRequester
import core.kit.app.ui.image.loadUriView
import core.kit.app.tools.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R
import java.io.File

class SelectImageActivity : BaseActivity() {
    private val gridLayoutManager by lazy {
        GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
    }
    private val itemDecoration by lazy { ItemDecoration() }
    private val adapter by lazy { ImageAdapter() }

    /**
     * Falls back to 9 when the caller set no limit, matching startWithDefaultCode.
     */
    private val maxSelect by lazy {
        intent.getIntExtra(maxSelectKey, 9)
    }
    /**
     * Cache file paths from an earlier result; loadImages matches them back to URIs.
     */
    private val defaultSelect by lazy {
        intent.getStringArrayListExtra(defaultSelectKey) ?: arrayListOf<String>()
    }

    /**
     * All listed images; selectList holds the chosen ones in tap order, and that order is
     * returned.
     */
    private val data = arrayListOf<Uri>()
    private val selectList = arrayListOf<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_image_activity)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = gridLayoutManager
            adapter = this@SelectImageActivity.adapter
        }

        // Copies every selected image in selection order and puts the cache paths into the
        // starting intent as the result.
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            intent.putStringArrayListExtra(result_selectList, arrayListOf<String>().apply {
                selectList.forEach { uri ->
                    add(copyUriToCache(uri).path)
                }
            })
            setResult(RESULT_OK, intent)
            finish()
        }

        // Images load only in the first callback; the second closes the screen.
        PermissionRequester().request(this, storagePermissions,
                {
                    loadImages()
                },
                {
                    finish()
                }
        )
    }

    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        private val spacing = DimenUtil.dp2px(this@SelectImageActivity, 4)
        private val spanCount = gridLayoutManager.spanCount
        /**
         * Splits the spacing so each column loses equal width: with spacing 12 and three columns,
         * left/right are 0/8, 4/4 and 8/0, leaving 12 between cells; the first row gets no top
         * offset.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            outRect.top = if (position < spanCount) 0 else spacing
            outRect.bottom = 0
        }
    }

    inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.select_image_list_item1, parent, false)
            return ImageViewHolder(view, view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            val uri = data[position]
            val cover = view.findViewById<ImageView>(R.id.cover)
            val selectBtn = view.findViewById<View>(R.id.btn_select)
            val tvSelect = view.findViewById<TextView>(R.id.tv_select)
            // The badge shows the 1-based position in selectList, so the second image tapped shows
            // 2.
            if (selectList.any { it == uri }) {
                tvSelect.text = (selectList.indexOf(uri) + 1).toString()
                tvSelect.setBackgroundResource(R.drawable.select_image_list_item_select_1)
            } else {
                tvSelect.text = ""
                tvSelect.setBackgroundResource(R.drawable.select_image_list_item_select_0)
            }
            // Tapping toggles the URI; at the limit nothing is added and a toast names the limit.
            selectBtn.setOnClickListener {
                if (selectList.any { it == uri }) {
                    selectList.remove(uri)
                } else {
                    if (selectList.size < maxSelect) {
                        selectList.add(uri)
                    } else {
                        showShortToast(this@SelectImageActivity, "最多只能选择${maxSelect}张图片")
                    }
                }
                // Rebinds every cell because removing one URI renumbers the badges of all chosen
                // after it.
                notifyDataSetChanged()
            }
            cover.loadUriView(view, data[position])
        }
    }

    /**
     * 缓存文件判断
     */
    private fun isCachedFile(uri: Uri, file: String): Boolean {
        // Reverses the naming in copyUriToCache: for a URI path /x/42, the cache path root +
        // /x/42.jpg becomes /x/42 once the root and extension are dropped; a name ending in a bare
        // dot matches too.
        return file.replace(cacheRoot.path, "").substringBeforeLast(".") == uri.path
    }

    /**
     * 加载图片
     */
    private fun loadImages() {
        val tmpData = arrayListOf<Uri>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val proj = arrayOf(MediaStore.Images.Media._ID)
        // Only JPEG and PNG rows, newest modified first, reading just the ID from which each
        // content URI is built.
        val selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"

        val selectionArgs = arrayOf<String>("image/jpeg", "image/png")
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
        contentResolver.query(uri, proj, selection, selectionArgs, sortOrder)?.apply {
            while (moveToNext()) {
                val uri = ContentUris.withAppendedId(
                        uri,
                        getLong(getColumnIndex(MediaStore.Images.Media._ID))
                )
                tmpData.add(uri)
                // Preselected images enter selectList in query order, not in their earlier
                // selection order.
                if (defaultSelect.any { isCachedFile(uri, it) }) {
                    selectList.add(uri)
                }
            }
        }?.close()
        // The list is replaced only after the cursor is fully read, then the whole grid is
        // redrawn.
        data.clear()
        data.addAll(tmpData)
        adapter.notifyDataSetChanged()
    }

    /**
     * 获取显示名称中的扩展名，没有时返回空字符串
     */
    private fun getDisplayName(uri: Uri): String {
        // Returns the text after the last dot of the display name, or an empty string when there
        // is no cursor, no row or no dot.
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DISPLAY_NAME), null, null, null)
        val extension = cursor?.let {
            if (it.moveToFirst()) {
                it.getString(it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                    .substringAfterLast(".", "")
            } else {
                ""
            }
        } ?: ""
        cursor?.close()
        return extension
    }

    private val cacheRoot by lazy {
        // Copies mirror each URI's path below this directory, which isCachedFile relies on.
        File(cacheDir, "/SelectImage/UriToFile")
    }

    /**
     * 复制到缓存目录
     */
    private fun copyUriToCache(uri: Uri): File {
        val displayName = getDisplayName(uri)
        // The URI path becomes nested folders plus the extension, so one image maps to one file
        // and a repeat copy overwrites it.
        val file = File(cacheRoot, "/${uri.path}.${displayName}")
        // When no stream opens nothing is written, but the file is still returned.
        contentResolver.openInputStream(uri)?.use {
            file.parentFile?.mkdirs()
            file.outputStream().use { output -> it.copyTo(output) }
        }
        return file
    }


    companion object {
        private const val defaultSelectKey = "intent_defaultSelect"
        const val result_selectList = "result_selectList"
        private const val maxSelectKey = "intent_maxSelect"

        fun startForResult(
            activity: c,
            maxSelect: Int,
            requestCode: Int,
            defaultSelect: ArrayList<String>,
        ) {
            val intent = Intent(activity, SelectImageActivity::class.java)
            intent.putStringArrayListExtra(defaultSelectKey, defaultSelect)
            intent.putExtra(maxSelectKey, maxSelect)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startWithDefaultCode(
            activity: c,
            requestCode: Int,
            defaultSelect: ArrayList<String>,
        ) {
            startForResult(activity, 9, requestCode, defaultSelect)
        }

        private val storagePermissions = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
