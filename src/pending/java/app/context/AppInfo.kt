package app.context

import android.content.Context

/**
 * 获取当前 App 的 versionCode
 */
val Context.versionCode: Long
    get() = VersionHelper.versionCode(this)

/**
 * 获取当前 App 的 versionName
 */
val Context.versionName: String
    get() = VersionHelper.versionName(this)
