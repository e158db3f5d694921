package app.context

import android.content.Context
import com.minonix.app.core.common.AppInfo

/**
 * 获取当前 App 的 versionCode
 */
val Context.versionCode: Long
    get() = AppInfo.versionCode(this)

/**
 * 获取当前 App 的 versionName
 */
val Context.versionName: String
    get() = AppInfo.getVersionName(this)
