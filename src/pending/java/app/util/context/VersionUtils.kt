package app.util.context

import android.content.Context

/*版本code*/
val Context.versionCode: Long
    get() = PackageInfoHelper.PackageInfoReader.getVersionCode(this)

/*版本名称*/
val Context.versionName: String
    get() = PackageInfoHelper.PackageInfoReader.getVersionName(this)
