package app.permission.ui

import android.app.Activity
import app.classroom.ClassroomLauncher
import app.toast.showShortToast
import com.zalnotra.R

/**
 * Enters a class's room with the credentials the course API returns. The room server decides what
 * opens: a class in progress opens its live screen, a finished one (result 3003) its playback.
 */
object LiveNavigator {

    fun open(activity: Activity, roomId: String, token: String, userId: String, nickname: String, role: Int) {
        val launcher = ClassroomLauncher.getInstance()
        // 0 is success; 100 (removed from the room) and 4117 (not open yet) are told by the launcher itself.
        launcher.setErrorListener { code ->
            if (code != 0 && code != 100 && code != 4117) {
                activity.showShortToast(activity.getString(R.string.live_enter_failed, code))
            }
        }
        launcher.enterWithMap(
            activity, hashMapOf<String, Any>(
                "host" to ClassroomLauncher.defaultHost,
                "port" to 443,
                "serial" to roomId,
                "param" to token,
                "userid" to userId,
                "nickname" to nickname,
                "userrole" to role,
                "clientType" to "2",
                "isRequirePassword" to "1"
            )
        )
    }
}
