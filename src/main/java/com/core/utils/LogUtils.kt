/*
 * Thin wrappers over android.util.Log; a null message is logged as "null".
 */
package com.core.utils

import android.util.Log

object LogUtils {
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }
}
