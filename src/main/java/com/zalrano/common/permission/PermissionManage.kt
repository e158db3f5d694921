/*
 * Checks runtime permissions against the given context. A null context counts as not granted, and
 * an empty array counts as all granted.
 */
package com.zalrano.common.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionManage {
    /** Whether every one of the permissions is granted. */
    fun checkPermissions(context: Context?, permissions: Array<String>): Boolean =
        context != null && permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
