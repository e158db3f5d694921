/*
 * Lets the user pick up to a maximum number of JPEG or PNG image paths from the device's media
 * store, shown in a three-column grid, or add a new photo taken with the system camera. Callers
 * launch it through the companion functions, which put the pre-selected paths and the limit into
 * the intent. The adapter listener toggles paths between selectList and cancelList, and OK returns
 * both lists. takePhoto holds the camera's target file until the result arrives and is kept in the
 * saved instance state so it survives recreation.
 */
package com.talraro.renvatec.japan.common.media.image.select

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.config.AppConfig
import com.renvatec.sdk.circle.fragment.file.FileUtil
import com.renvatec.sdk.circle.fragment.util.PermissionUtil
import com.renvatec.sdk.circle.fragment.widget.decoration.SpaceItemDecoration
import com.renvatec.sdk.common.toast.ToastUtil
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.util.density.DensityUtils
import java.io.File

/**
 * 功能:选择图片
 */
class SelectImageActivity : BaseActivity() {

    companion object {
        /**
         * Private keys for the launch extras and the saved state; only this class reads them.
         */
        private var defaultSelectKey = "intent_defaultSelect"
        private var maxSelectKey = "intent_maxSelect"
        private var takePhotoKey = "state_takePhoto"

        /**
         * Public keys the caller uses to read the two path lists from the result intent.
         */
        var selectListKey = "result_selectList"
        var cancelListKey = "result_cancelList"

        val requiredPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        /**
         * Same as startForResult with the limit fixed at 9.
         */
        fun start(activity: Activity, requestCode: Int, defaultSelect: ArrayList<String>) {
            startForResult(activity, 9, requestCode, defaultSelect)
        }

        fun startForResult(activity: Activity, maxSelect: Int, requestCode: Int, defaultSelect: ArrayList<String>) {
            val intent = Intent(activity, SelectImageActivity::class.java)
            intent.putStringArrayListExtra(defaultSelectKey, defaultSelect)
            intent.putExtra(maxSelectKey, maxSelect)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    //布局管理器
    private val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)

    //适配器
    private val adapter = SelectImageAdapter(object : SelectImageAdapter.Listener {

        // Gives a 1-based selection number: a path not in selectList gives indexOf -1, so 0 means
        // unselected, and the third selected path gives 3.
        override fun getSelectIndex(imageInfo: ImageInfo): Int {
            return selectList.indexOf(imageInfo.path) + 1
        }

        // Deselecting moves the path into cancelList and selecting takes it out again, so a path
        // toggled here sits in at most one of the two lists.
        override fun onSelect(imageInfo: ImageInfo) {
            val path = imageInfo.path
            if (selectList.contains(path)) {
                selectList.remove(path)
                cancelList.add(path)
                imageInfo.isSelected = false
            } else {
                // With maxSelect 9 and nine paths already chosen, a tenth tap only shows the toast
                // and changes no state.
                if (selectList.size >= maxSelect) {
                    ToastUtil.show(this@SelectImageActivity, "最多只能选择${maxSelect}张图片")
                } else {
                    selectList.add(path)
                    cancelList.remove(path)
                    imageInfo.isSelected = true
                }
            }

            //改变图片选择状态
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        }

        override fun onItemClick(imageInfo: ImageInfo, position: Int, imageView: View) {
        }

        override fun onTakePhoto() {
            //调用系统相机
            openSystemTakePhoto()
        }
    })

    //最大可以选择的图片数
    private val maxSelect: Int by lazy { intent.getIntExtra(maxSelectKey, 9) }

    //默认选择的图片
    private val selectList by lazy { intent.getStringArrayListExtra(defaultSelectKey) }

    //取消选择的图片
    private val cancelList = ArrayList<String>()

    //相机请求码
    private val requestCode_system_camera = 1000

    //权限操作工具
    private val permissionUtil by lazy { PermissionUtil(this) }

    /**
     * Set just before the camera starts and read in onActivityResult; it must outlive an activity
     * recreation while the camera app is in front.
     */
    private var takePhoto: File? = null

    /**
     * Does nothing unless permissionUtil reports both permissions and some app can handle the
     * capture intent. The FileProvider authority is the application id plus ".fileProvider", which
     * must match the provider declared in the manifest.
     */
    private fun openSystemTakePhoto() {
        val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (permissionUtil.checkPermissions(requiredPermissions)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(this.packageManager) != null) {
                takePhoto = FileUtil.createFile("jpg")
                val uri: Uri = FileProvider.getUriForFile(this, "${AppConfig.getApplicationId()}.fileProvider", takePhoto!!)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(intent, requestCode_system_camera)
            }
        }
    }

    /**
     * Reads only the file path column for JPEG and PNG images, newest modification first, and
     * marks each image as selected when its path is already in selectList.
     */
    private fun queryData() {
        val cursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA),
            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
            arrayOf("image/jpeg", "image/png"), "${MediaStore.MediaColumns.DATE_MODIFIED} desc")
        val list = ArrayList<ImageInfo>()
        cursor?.apply {
            while (this.moveToNext()) {
                val path: String = this.getString(this.getColumnIndex(MediaStore.Images.Media.DATA))

                val imageInfo = ImageInfo()
                imageInfo.path = path
                imageInfo.isSelected = selectList.contains(path)

                list.add(imageInfo)
            }
        }
        // The cursor is closed after the loop, before the list goes to the adapter.
        cursor?.close()
        adapter.setData(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only for the camera request with RESULT_OK; the file is scanned into the media
        // store, then added to the grid unselected.
        if (requestCode == requestCode_system_camera) {
            if (resultCode == Activity.RESULT_OK) {
                takePhoto?.run {
                    FileUtil.scanFile(this, this@SelectImageActivity)

                    val imageInfo = ImageInfo()
                    imageInfo.path = this.path
                    imageInfo.isSelected = false
                    adapter.addData(imageInfo)
                }
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the file path is stored; onCreate rebuilds the File from it.
        takePhoto?.let { outState.putString(takePhotoKey, it.path) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the layout is built so a camera result arriving after recreation still
        // finds its file.
        savedInstanceState?.getString(takePhotoKey)?.let { takePhoto = File(it) }
        setContentView(R.layout.select_image_activity)
        setLightStatusBar(true)

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            this.setResult(Activity.RESULT_CANCELED)
            this.finish()
        }

        // Reuses the launching intent as the result, so the original extras travel back along with
        // the two lists.
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            val intent = this.intent
            intent.putStringArrayListExtra(selectListKey, this.selectList)
            intent.putStringArrayListExtra(cancelListKey, this.cancelList)
            this.setResult(Activity.RESULT_OK, intent)
            this.finish()
        }

        // Spaces the three grid columns 3dp apart, using the layout manager's span count so the
        // two stay in step.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpaceItemDecoration(layoutManager.spanCount,
            DensityUtils.dp2px(this, 3),
            false))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        queryData()
    }
}
