/*
 * Checks runtime permissions and, on Android 6.0 and later, asks the system for the missing ones
 * or shows a dialog whose button opens this app's settings screen. requestWithListener finds the
 * denied permissions and chooses between these two paths. It uses the rationale flag and
 * per-permission "first request" flags kept in SharedPreferences. It also stores the request code
 * and listener that onRequestPermissionsResult reads to match results and report granted or
 * denied.
 */
package app.media.picker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(private val activity: Activity) {
    /**
     * Set by each requestWithListener call; results whose code differs from it are ignored.
     */
    private var requestCode = 0
    private var listener: PermissionListener? = null

    /**
     * Built once on first use and reused; showRationaleDialog replaces its message before each
     * show.
     */
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity)
            .setTitle("授权")
            .setPositiveButton("去设置") { _, _ ->
                openAppSettings()
            }.create()
    }

    /**
     * Holds one boolean per permission under the key "isFirst_" plus the permission name; a
     * missing key counts as a first request.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        activity.getSharedPreferences("permission_util", Context.MODE_PRIVATE)
    }

    /**
     * True as soon as any denied permission has no false flag yet, e.g. CAMERA asked before but
     * RECORD_AUDIO never gives true.
     */
    private fun isFirstRequest(deniedPermissions: Array<String>): Boolean {
        deniedPermissions.forEach {
            if (sharedPreferences.getBoolean("isFirst_$it", true)) {//默认第一次
                return true
            }
        }
        return false
    }

    private fun getDeniedPermissions(permissions: Array<String>): Array<String> {
        val list = ArrayList<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                list.add(it)
            }
        }
        return list.toTypedArray()
    }

    /**
     * True if any permission needs a rationale; the loop checks all of them but the result matches
     * an early return.
     */
    private fun shouldShowRationale(permissions: Array<String>): Boolean {
        var should = false
        permissions.forEach {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                should = true
            }
        }
        return should
    }

    /**
     * An empty array yields true.
     */
    fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun requestPermissions(permissions: Array<String>): Boolean {
        return requestWithListener(permissions, 0, null)
    }

    /**
     * grantResults is indexed in parallel with permissions; onGranted fires only when no entry is
     * denied, so an empty result counts as granted.
     */
    private fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (this.requestCode == requestCode) {
            val deniedList = ArrayList<String>()
            for (i in permissions.indices) {
                val permission = permissions[i]
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission)
                }
            }
            if (deniedList.isEmpty()) {
                listener?.onGranted()
            } else {
                listener?.onDenied()
            }
        }
    }

    private fun openAppSettings() {
        try {
            val intent = Intent()
            // On Gingerbread and later the app's details screen is opened through a package Uri.
            Build.VERSION.SDK_INT.let {
                when {
                    // android 2.3
                    it >= Build.VERSION_CODES.GINGERBREAD -> {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", activity.packageName, null)
                    }
                    // android 2.2
                    it <= Build.VERSION_CODES.FROYO -> {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                        intent.putExtra("com.android.settings.ApplicationPkgName", activity.packageName)
                    }
                }
            }
            // If no activity can handle the intent, the exception is caught and only printed.
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestWithListener(
        permissions: Array<String>,
        requestCode: Int,
        permissionListener: PermissionListener?
    ): Boolean {
        this.requestCode = requestCode
        listener = permissionListener
        val deniedPermissions = getDeniedPermissions(permissions)
        // Below Android 6.0, or with nothing denied, the method returns true without any request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.isNotEmpty()) {
            val shouldShow = shouldShowRationale(deniedPermissions)
            // Denied permissions that were requested before and report no rationale, as after
            // "don't ask again", go to the settings dialog instead of the system prompt.
            if (shouldShow || isFirstRequest(deniedPermissions)) {
                ActivityCompat.requestPermissions(activity, deniedPermissions, 0)
                // Marks every passed permission as requested, so a later denial without rationale
                // reaches the dialog.
                setFirstFlag(permissions, false)
            } else {
                showRationaleDialog(deniedPermissions)
            }
            // False only means access is not granted yet; any outcome arrives later through the
            // result callback.
            return false
        }
        return true
    }

    private fun setFirstFlag(deniedPermissions: Array<String>, flag: Boolean) {
        sharedPreferences.edit().run {
            deniedPermissions.forEach {
                putBoolean("isFirst_$it", flag)
            }
            apply()
        }
    }

    private fun showRationaleDialog(deniedPermissions: Array<String>) {
        // Prevents stacking a second show while the dialog is visible.
        if (dialog.isShowing) return
        var permissionNames = ""
        // Each name is prefixed with the separator, and unmapped permissions use their raw string.
        // For example, [CAMERA, RECORD_AUDIO] builds "、相机、麦克风" before the leading separator is
        // removed.
        deniedPermissions.forEach {
            permissionNames += "、${
            permissionNameMap[it] ?: run {
                it
            }
            }"
        }
        // drop only the leading separator
        permissionNames.replaceFirst("、", "").let {
            dialog.setMessage("需要开启$it" + "权限才能使用此功能")
        }
        dialog.show()
    }

    interface PermissionListener {
        fun onGranted()
        fun onDenied()
    }

    companion object {
        /**
         * Both storage permissions share one label, so requesting both lists that label twice.
         */
        private val permissionNameMap = hashMapOf(
            Manifest.permission.CAMERA to "相机",
            Manifest.permission.RECORD_AUDIO to "麦克风",
            Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
            Manifest.permission.READ_EXTERNAL_STORAGE to "存储"
        )
    }
}
