package lib.shared.app.common.check

import android.app.ActivityManager
import android.content.Context
import app.main.AppContext

object ClassChecker {

    fun nameOf(clazz: Class<*>): String = clazz.name

    /**
     * True when an activity with one of these class names is in one of this app's tasks.
     */
    fun isRunning(classNames: List<String>): Boolean {
        val manager = AppContext.getAppContext()
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.appTasks.any { task ->
            val info = task.taskInfo
            info.baseActivity?.className in classNames || info.topActivity?.className in classNames
        }
    }
}
