package app.util.channel

import android.content.pm.PackageManager
import com.minonix.app.App

/** The distribution channel this install came from, as the manifest's CHANNEL meta-data names it. */
object ChannelUtils {
    fun getChannelId(): String {
        val context = App.getContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL").orEmpty()
    }
}
