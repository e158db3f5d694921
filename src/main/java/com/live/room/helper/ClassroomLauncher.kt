/*
 * Wraps app.classroom.ClassroomLauncher under the same name. enterRoom packs the room id,
 * nickname, password and role with the default host into the map that enterWithMap takes, and
 * playRecord hands the recording path to playVideo.
 */
package com.live.room.helper

import android.app.Activity

/** Enters a class room or plays its recording through the app's classroom launcher. */
object ClassroomLauncher {
    fun enterRoom(activity: Activity, roomId: String, userName: String, password: String, role: String) {
        val launcher = app.classroom.ClassroomLauncher.getInstance()
        launcher.enterWithMap(activity, hashMapOf<String, Any>("host" to app.classroom.ClassroomLauncher.defaultHost, "port" to 443,
            "serial" to roomId, "nickname" to userName, "password" to password, "userrole" to role, "clientType" to "2"))
    }

    fun playRecord(activity: Activity, number: String, serial: String, path: String, recordTitle: String) {
        app.classroom.ClassroomLauncher.getInstance().playVideo(activity, path)
    }
}
