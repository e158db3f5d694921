/*
 * Lets the user pick JPEG or PNG images from MediaStore and returns them to the caller as paths of
 * copies in the app cache. Callers start it through the companion's launch, which passes a
 * selection limit and previously chosen paths as extras and hands the returned paths to a
 * callback. Images load only after read permission is granted. Loading fills data newest-first and
 * preselects images whose cached-copy path appears in the default list. selectList keeps the order
 * in which images were picked, which the grid shows as 1-based numbers; confirming copies each
 * selected URI to a file.
 */
package com.minonix.app.elnolix.ui

import androidx.fragment.app.FragmentActivity
import android.Manifest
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
import app.ui.base.BaseActivity
import app.activity.startActivityForResult
import app.permission.ui.PermissionFragment
import app.toast.showShortToast
import app.util.dimen.DensityConverter as DimenUtil
import com.bumptech.glide.Glide
import com.minonix.app.R
import java.io.File
import java.io.FileOutputStream

class SelectImageActivity : BaseActivity() {

    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
    }

    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            /**
             * Horizontal gap between columns and vertical gap between rows, in pixels.
             */
            private val spacing = DimenUtil.dp2px(this@SelectImageActivity, 4)

            private val spanCount = gridLayoutManager.spanCount
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val cur = parent.getChildAdapterPosition(view)
                // Splits each gap across neighbouring cells. With spacing 12 and 3 spans: column 0
                // gets left 0 and right 8, column 1 gets 4 and 4, column 2 gets 8 and 0. Adjacent
                // edges therefore always add up to 12, and the outer edges stay flush.
                val column = cur % spanCount
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Only rows after the first get a top gap, so the grid starts flush with the top.
                outRect.top = if (cur < spanCount) 0 else spacing
                outRect.bottom = 0
            }
        }

    }

    private val adapter by lazy {
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return data.size
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.select_image_list_item1, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.apply {
                    val uri = data[position]
                    val iv_image: ImageView = findViewById(R.id.iv_image)
                    val btn_select = findViewById<View>(R.id.btn_select)
                    val tv_select = findViewById<TextView>(R.id.tv_select)
                    // The badge number is the image's 1-based position in selectList, so it
                    // reflects the order in which images were picked.
                    if (selectList.contains(uri)) {
                        tv_select.text = "${selectList.indexOf(uri) + 1}"
                        tv_select.setBackgroundResource(R.drawable.select_image_list_item_select_1)
                    } else {
                        tv_select.text = ""
                        tv_select.setBackgroundResource(R.drawable.select_image_list_item_select_0)
                    }
                    // Toggles selection. Adding past maxSelect is refused with a toast that states
                    // the limit.
                    btn_select.setOnClickListener {
                        if (selectList.contains(uri)) {
                            selectList.remove(uri)
                        } else {
                            if (selectList.size >= maxSelect) {
                                showShortToast("最多只能选择${maxSelect}张图片")
                            } else {
                                selectList.add(uri)
                            }
                        }
                        // Rebinds every item, not just this one, because removing an image shifts
                        // the badge numbers of all images picked after it.
                        notifyDataSetChanged()
                    }
                    Glide.with(iv_image).load(data[position]).into(iv_image)
                }
            }
        }
    }

    private val maxSelect: Int by lazy {
        // Defaults to 9 when the caller passed no limit.
        intent.getIntExtra(INTENT_MAX_SELECT, 9)
    }

    private val defaultSelect: ArrayList<String> by lazy {
        // A missing extra becomes an empty list, so no image is preselected.
        intent.getStringArrayListExtra(INTENT_DEFAULT_SELECT) ?: ArrayList()
    }

    /**
     * All queried image URIs, in cursor order.
     */
    private val data = ArrayList<Uri>()

    /**
     * Selected URIs in pick order. This order is also the order of the returned paths.
     */
    private val selectList = ArrayList<Uri>()

    private val cacheRoot: File by lazy {
        File(cacheDir, "/SelectImage/UriToFile")
    }

    // A cached file lives at cacheRoot + uri path + "." + extension
    private fun isCachedFile(uri: Uri, file: String): Boolean {
        // The check strips the cache root and the extension, then compares what is left with the
        // URI path. Example: "<cacheRoot>/external/images/media/42.jpg" becomes
        // "/external/images/media/42", which matches a URI whose path is
        // "/external/images/media/42".
        val suffix = file.replace(cacheRoot.path, "")
        val type = suffix.substringBeforeLast(".")
        return type == uri.path
    }

    private fun loadImages() {
        // The list is built locally and swapped into the field at the end, so the adapter only
        // sees the finished result.
        val data = ArrayList<Uri>()
        val collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID)
        val selection = "${MediaStore.Images.ImageColumns.MIME_TYPE}=? or ${MediaStore.Images.ImageColumns.MIME_TYPE}=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png")
        val sortOrder = "${MediaStore.Images.ImageColumns.DATE_MODIFIED} desc"

        val cursor = contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        // A null cursor leaves the list empty, and the grid is then cleared below.
        cursor?.let {
            while (it.moveToNext()) {
                val uri = ContentUris.withAppendedId(
                    collection,
                    it.getLong(it.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                )
                data.add(uri)

                // Preselected images join selectList in cursor order (newest first), not in the
                // order of the caller's list.
                if (defaultSelect.any { s -> isCachedFile(uri, s) }) {
                    selectList.add(uri)
                }
            }
        }
        cursor?.close()

        this.data.clear()
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Despite the name, returns only the text after the last dot of DISPLAY_NAME, for example
     * "jpg" from "IMG_1.jpg". It returns "" when there is no row, no dot, or a null name.
     */
    private fun getDisplayName(uri: Uri): String {
        val cursor: Cursor? = contentResolver.query(
            uri,
            arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME),
            null,
            null,
            null
        )
        var next = ""
        if (cursor != null) {
            next = (if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME))
                    .substringAfterLast(".", "")
            } else {
                ""
            }) ?: ""
        }
        cursor?.close()
        return next
    }

    private fun uriToFile(uri: Uri): File {
        val displayName = getDisplayName(uri)
        // Mirrors the layout that isCachedFile expects: cacheRoot + URI path + "." + extension. An
        // empty extension leaves a trailing dot, which the same check still strips.
        val bos = File(cacheRoot, "/${uri.path}.${displayName}")
        // An existing copy is overwritten. If the stream cannot be opened, the File is returned
        // without being written.
        contentResolver.openInputStream(uri)?.use { input ->
            bos.parentFile?.mkdirs()
            FileOutputStream(bos).use { output -> input.copyTo(output) }
        }
        return bos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_images_activity)

        // Decoration, layout manager and adapter are attached once, before any data arrives from
        // loadImages.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            addItemDecoration(itemDecoration)
            layoutManager = gridLayoutManager
            adapter = this@SelectImageActivity.adapter
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            //将选取的图片uri地址转为File路径返回给调用方
            val intent = intent
            // Copies every selected image, in pick order, before finishing.
            intent.putStringArrayListExtra(RESULT_SELECT_LIST, ArrayList(selectList.map { uri -> uriToFile(uri).path }))
            setResult(RESULT_OK, intent)
            finish()
        }

        // Images load only after the permission is granted. Denial finishes with no result set, so
        // the launch callback is not invoked.
        PermissionFragment().requestPermissionsWithCallbacks(this, READ_PERMISSIONS, { loadImages() }, {
            finish()
        })
    }

    companion object {
        /**
         * The callback runs only on RESULT_OK. A result without the extra yields an empty list.
         */
        fun launch(
            activity: FragmentActivity,
            maxSelect: Int,
            defaultSelect: List<String>,
            callback: (list: List<String>) -> Unit
        ) {
            val intent = Intent(activity, SelectImageActivity::class.java)
            intent.putStringArrayListExtra(
                INTENT_DEFAULT_SELECT,
                ArrayList(defaultSelect)
            )
            intent.putExtra(INTENT_MAX_SELECT, maxSelect)
            activity.startActivityForResult(intent) {
                if (it.resultCode == RESULT_OK) {
                    callback(it.data?.getStringArrayListExtra(RESULT_SELECT_LIST) ?: ArrayList())
                }
            }
        }

        /**
         * Same as launch with the limit fixed at 9.
         */
        fun launchDefault(
            activity: FragmentActivity,
            defaultSelect: List<String>,
            callback: (list: List<String>) -> Unit
        ) {
            launch(activity, 9, defaultSelect, callback)
        }


        //intent key
        private const val INTENT_MAX_SELECT = "intent_maxSelect"
        /**
         * Carries paths previously returned by this activity, which are matched against cache
         * paths for preselection.
         */
        private const val INTENT_DEFAULT_SELECT = "intent_defaultSelect"
        /**
         * Key for the list of cached file paths returned to the caller.
         */
        private const val RESULT_SELECT_LIST = "result_selectList"

        //需要的基本权限
        private val READ_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}
