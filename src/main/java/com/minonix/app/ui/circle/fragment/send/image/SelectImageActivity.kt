/*
 * Lets the user pick up to a maximum number of JPEG and PNG images from the device's media store,
 * shown newest first in a three-column grid, or take a new photo with the camera. Callers launch
 * it for a result through the companion start functions and pass paths to pre-select. On OK it
 * returns two path lists: what is selected now, and what was deselected during this session. The
 * adapter callback and the OK button share selectList and cancelList, and getSelectOrder numbers
 * picked items by their position in selectList. The camera flow runs from openCamera to
 * onActivityResult, and the photo file's path is kept in saved state in case the activity is
 * recreated meanwhile.
 */
package com.minonix.app.ui.circle.fragment.send.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.circle.send.image.select.ImageInfo
import app.circle.send.image.select.SelectImageAdapter
import app.util.dimen.DensityConverter as DensityUtils
import com.renvatec.sdk.common.recyclerview.addGridSpacing
import app.media.picker.PermissionHelper
import app.toast.showShortToast
import app.ui.circle.fragment.FileManager
import app.ui.base.BaseActivity
import com.minonix.app.R
import java.io.File
import java.util.ArrayList

class SelectImageActivity : BaseActivity() {

    companion object {

        /**
         * Keys for the launch extras and for the saved instance state.
         */
        private val intent_defaultSelect = "intent_defaultSelect"
        private val intent_maxSelect = "intent_maxSelect"
        private val state_takePhoto = "state_takePhoto"

        /**
         * [result_selectList] 对应的list就是选中的list
         * [result_cancelList] 对应的list就是取消 的list
         */
        val result_selectList = "result_selectList"

        val result_cancelList = "result_cancelList"

        /**
         * @param requestCode 回调码
         * @param defaultSelect 默认选中
         */
        fun start(activity: Activity, requestCode: Int, defaultSelect: ArrayList<String>) {
            // Without an explicit limit, at most nine images can be picked.
            startWithMaxSelect(activity, 9, requestCode, defaultSelect)
        }

        /**
         * @param requestCode 回调码
         * @param defaultSelect 默认选中
         */
        fun startWithMaxSelect(
            activity: Activity,
            maxSelect: Int,
            requestCode: Int,
            defaultSelect: ArrayList<String>
        ) {
            val intent = Intent(activity, SelectImageActivity::class.java)
            intent.putStringArrayListExtra(intent_defaultSelect, defaultSelect)
            intent.putExtra(intent_maxSelect, maxSelect)
            // The two result lists reach the caller's onActivityResult under this requestCode.
            activity.startActivityForResult(intent, requestCode)
        }

        val readPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Falls back to nine when the extra is missing, the same default start uses.
     */
    private val maxSelect by lazy { intent.getIntExtra(intent_maxSelect, 9) }

    /**
     * Lazy because the launching intent can only be read once the activity exists; it falls back
     * to an empty list. Paths are kept in the order they were picked.
     */
    private val selectList by lazy {
        intent.getStringArrayListExtra(intent_defaultSelect) ?: arrayListOf<String>()
    }
    /**
     * Paths deselected in this session. Each toggle moves a path between this list and selectList.
     */
    private val cancelList = ArrayList<String>()

    private val requestCodeSystemCamera = 1000

    /**
     * File the camera app writes into, created before the camera starts and read back in
     * onActivityResult.
     */
    private var takePhoto: File? = null

    private val permissionUtil by lazy {
        PermissionHelper(this)
    }

    private fun openCamera() {
        // If the helper reports the permissions as not granted, the method stops, and nothing here
        // retries after a later grant.
        if (!permissionUtil.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        )
            return
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app that can handle image capture, the method returns before any file is
        // created.
        if (intent.resolveActivity(packageManager) == null) {
            return
        }
        takePhoto = FileManager.instance.createFile("jpg")
        // This authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        val authority = packageName + ".fileProvider"
        val uri = FileProvider.getUriForFile(this, authority, takePhoto!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCodeSystemCamera)
    }

    private val adapter = SelectImageAdapter(object : SelectImageAdapter.OnImageActionListener {
        override fun onSelectClick(imageInfo: ImageInfo) {
            val path = imageInfo.path
            if (selectList.contains(path)) {
                selectList.remove(path)
                cancelList.add(path)
                imageInfo.selected = false
            } else {
                // For example, with maxSelect 9 and nine paths already picked, tapping a tenth
                // image only shows the toast and changes nothing.
                if (selectList.size >= maxSelect) {
                    this@SelectImageActivity.showShortToast("最多只能选择${maxSelect}张图片")
                } else {
                    selectList.add(path)
                    cancelList.remove(path)
                    imageInfo.selected = true
                }
            }
            // The whole grid is refreshed because removing one path shifts the order numbers of
            // the others. For example, deselecting number 1 turns 2 and 3 into 1 and 2.
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        }

        override fun getSelectOrder(imageInfo: ImageInfo): Int {
            // indexOf gives -1 for a path that is not picked, so 0 means unselected and picked
            // images count from 1.
            return selectList.indexOf(imageInfo.path) + 1
        }

        override fun onCameraClick() {
            openCamera()
        }

        override fun onImageClick(imageInfo: ImageInfo, position: Int, view: View) {

        }
    })

    /**
     * Reads the absolute file path (DATA column) of every JPEG or PNG image, most recently
     * modified first, and marks the ones already in selectList. The query runs synchronously on
     * the calling thread.
     */
    private fun loadImages() {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projections = arrayOf(MediaStore.Images.Media.DATA)
        val selection =
            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png")
        val sortBy = MediaStore.Images.Media.DATE_MODIFIED + " desc"
        val cursor = contentResolver.query(uri, projections, selection, selectionArgs, sortBy)
        val list = ArrayList<ImageInfo>()
        cursor?.let {
            while (it.moveToNext()) {
                val pathIndex = it.getColumnIndex(MediaStore.Images.Media.DATA);
                val path = it.getString(pathIndex)
                val info = ImageInfo()
                info.path = path
                info.selected = selectList.contains(path)
                list.add(info)
            }
        }
        // A null cursor leaves the list empty, and the adapter then receives no images.
        cursor?.close()
        adapter.setImages(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful capture is handled. A cancelled capture leaves the created file as it
        // is.
        if (requestCode == requestCodeSystemCamera && resultCode == RESULT_OK) {
            takePhoto?.let {
                FileManager.instance.saveToGallery(it, this)
                val info = ImageInfo()
                info.path = it.path
                info.selected = false
                // The new photo is added unselected, so the user still has to tap it to include
                // it.
                adapter.addImage(info)
            }

        }
    }

    /**
     * Three columns. spanCount is also passed to the spacing decoration so the gaps line up with
     * the columns.
     */
    private val gridLayoutManager = GridLayoutManager(this, 3).apply {
        orientation = GridLayoutManager.VERTICAL
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pending photo path in case the activity is destroyed while the camera app is
        // in front.
        takePhoto?.let { outState.putString(state_takePhoto, it.path) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the layout is set up, so a camera result arriving after recreation still
        // finds the file.
        savedInstanceState?.getString(state_takePhoto)?.let { takePhoto = File(it) }
        setContentView(R.layout.select_image_activity)

        setLightStatusBar(true)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The result lists are put on the activity's own launching intent, which is then
            // returned as the result.
            intent.putStringArrayListExtra(result_selectList, selectList)
            intent.putStringArrayListExtra(result_cancelList, cancelList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).addGridSpacing(
                gridLayoutManager.spanCount,
                DensityUtils.dp2px(this, 3.0f),
                false
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadImages()
    }
}
