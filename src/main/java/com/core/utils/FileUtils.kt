/*
 * Returns the path of a folder for the app's files. getExternalFilesDir is checked on every call,
 * so the result can change between calls as external storage becomes available or goes away.
 */
package com.core.utils

import android.content.Context

object FileUtils {
    /** The app's folder on external storage, or its internal files folder when there is none. */
    fun getSDCardPath(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
