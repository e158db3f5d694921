/*
 * Reads this package's version code and name. PackageInfoCompat gives the code as a Long on every
 * API level, and a missing versionName becomes an empty string.
 */
package com.minonix.app.core.common

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed app's version, read from the package manager. */
object AppInfo {
    @JvmStatic
    fun versionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
}
