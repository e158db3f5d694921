/*
 * Returns the device model name from Build.MODEL.
 */
package core.framework.app.util.device.system.helper

import android.os.Build

object SystemUtil {
    fun getSystemModel(): String = Build.MODEL
}
