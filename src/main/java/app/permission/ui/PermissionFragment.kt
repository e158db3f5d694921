/*
 * Requests runtime permissions through a DialogFragment that is shown only when some permissions
 * are missing on API 23 or later; otherwise the granted callback runs at once.
 * requestPermissionsWithCallbacks stores the callbacks and missing permissions, then shows the
 * fragment, and onCreateView issues the system request with them. onRequestPermissionsResult runs
 * the granted callback and dismisses when every permission is granted. Otherwise it shows an alert
 * naming the refused permissions, whose buttons and cancel route to the denied callback and whose
 * dismissal also dismisses this fragment. onDestroyView swaps both callbacks for no-ops.
 */
package app.permission.ui

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class PermissionFragment : DialogFragment() {
    private var pendingPermissions: Array<String> = arrayOf()
    private var grantedCallback: () -> Unit = {}
    private var deniedCallback: () -> Unit = {}

    /**
     * Maps permission names to the labels joined into the alert message; both storage permissions
     * share one label, and a permission missing from the map is shown by its raw name.
     */
    private val permissionLabels = hashMapOf(
            Manifest.permission.CAMERA to "相机",
            Manifest.permission.RECORD_AUDIO to "麦克风",
            Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
            Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
            Manifest.permission.READ_PHONE_STATE to "电话"
    )

    /**
     * Tags this fragment's request so onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    private val requestCode = 1100

    fun requestPermission(
            fragmentActivity: FragmentActivity,
            permission: String,
            granted: () -> Unit,
            denied: () -> Unit = {}
    ) = requestPermissionsWithCallbacks(fragmentActivity, arrayOf(permission), granted, denied)

    /**
     * Returns true when every permission is already granted (granted is invoked at once),
     * false when this fragment was shown to request the missing ones.
     */
    fun requestPermissionsWithCallbacks(
            fragmentActivity: FragmentActivity,
            permissions: Array<String>,
            granted: () -> Unit,
            denied: () -> Unit = {},
    ): Boolean {
        // Only permissions not yet granted are kept; for example, CAMERA granted and RECORD_AUDIO
        // missing leaves just RECORD_AUDIO.
        val needPermissions =
                permissions.filter {
                    ContextCompat.checkSelfPermission(
                            fragmentActivity,
                            it
                    ) != PackageManager.PERMISSION_GRANTED
                }.toTypedArray()
        // Below API 23 the check result is ignored and granted runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needPermissions.isNotEmpty()) {
            grantedCallback = granted
            deniedCallback = denied
            pendingPermissions = needPermissions
            // The fields are set before show because onCreateView reads pendingPermissions once
            // the fragment's view is created.
            super.show(fragmentActivity.supportFragmentManager, this.javaClass.name)
            return false
        }
        granted()
        return true
    }

    private fun showRationaleDialog(permissions: Array<String>) {
        // The message is the prefix, then each permission's label joined by the separator, then
        // the postfix, so two refused permissions give two labels between them.
        getPermissionDialog().setMessage(
                permissions.joinToString(
                        separator = "、",
                        prefix = "需要开启",
                        postfix = "权限才能使用此功能"
                ) { permissionLabels.getOrElse(it) { permissionLabels[it] ?: it } }
        )
        getPermissionDialog().show()
    }

    private object ClearGrantedCallback : () -> Unit {
        override fun invoke() {}
    }

    private object ClearDeniedCallback : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Built lazily because requireContext needs the fragment attached; the same alert instance is
     * reused for every later result.
     */
    private val permissionDialogLazy =
            lazy {
                AlertDialog.Builder(requireContext())
                        .setTitle("授权")
                        .setPositiveButton("去设置") { _, _ ->
                            openAppDetailsSettings()
                            // The denied callback still runs after opening settings, since any
                            // change made there is not reported back to this fragment.
                            deniedCallback()
                        }
                        .setNegativeButton("取消") { _, _ -> deniedCallback() }
                        .setOnCancelListener { deniedCallback() }
                        .setOnDismissListener {
                            // Dismissing the alert by any path also dismisses this fragment.
                            this.dismiss()
                        }
                        .create().apply {
                            setCancelable(true)
                            setCanceledOnTouchOutside(false)
                        }
            }

    private fun getPermissionDialog(): AlertDialog {
        return permissionDialogLazy.value
    }

    private fun openAppDetailsSettings() {
        try {
            val intent =
                    Intent()
                            .setAction(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            )
                            .setData(Uri.fromParts("package", requireContext().packageName, null))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The system request starts only when the view is created, which follows the show call.
        requestPermissions(pendingPermissions, requestCode)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the view is gone, alert events that still fire call these no-ops instead of the
        // caller's callbacks.
        grantedCallback = ClearGrantedCallback
        deniedCallback = ClearDeniedCallback
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (this.requestCode != requestCode) return
        if (grantResults.isEmpty()) {
            // An interrupted request delivers empty arrays, so nothing was granted.
            deniedCallback()
            dismiss()
            return
        }
        // Each permission is paired with the result at the same index; results GRANTED and DENIED
        // for CAMERA and RECORD_AUDIO leave only RECORD_AUDIO.
        val noPermissions =
                permissions.filterIndexed { index, _ ->
                    grantResults[index] != PackageManager.PERMISSION_GRANTED
                }
        if (noPermissions.isEmpty()) {
            grantedCallback()
            dismiss()
        } else {
            // The fragment is not dismissed here; that happens when the alert itself is dismissed.
            showRationaleDialog(noPermissions.toTypedArray())
        }
    }
}
