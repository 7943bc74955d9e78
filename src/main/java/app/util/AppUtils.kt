@file:JvmName("AppUtils")

package app.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import kotlin.system.exitProcess

/**
 * 强制结束应用
 */
fun killAppTasks() {
    val am = globalContext()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Below Lollipop the process exits here, since appTasks is unavailable before Lollipop.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        exitProcess(0)
    }
    val tasks = am.appTasks
    val it = tasks.iterator()
    while (it.hasNext()) {
        val task = it.next()
        task.finishAndRemoveTask()
    }
}

/**
 * 开启调试日志时输出日志
 */
fun checkAndLogUpdate(msg: String?): Boolean? {
    val isDebug = updater.AppUpdater.getInstance().getOptions().isDebug()
    // A null flag is treated as off. The flag is returned unchanged so callers can tell null apart
    // from false.
    if (isDebug == true) {
        Log.e("[UpdateAppUtils]", msg ?: "")
    }
    return isDebug
}

/**
 * 获取全局上下文
 */
fun globalContext(): Context? {
    return updater.GlobalContextProvider.getGlobalContext()
}

/**
 * 获取字符串资源
 */
fun getStringOrEmpty(string: Int): String {
    // Falls back to an empty string when there is no global context.
    return globalContext()?.getString(string) ?: ""
}

/**
 * 可见性扩展函数
 */
fun View.visibleOrGone(isVisible: Boolean) {
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}
