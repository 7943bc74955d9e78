/*
 * Formats the current time with the given pattern in the default locale, building a new formatter
 * on each call.
 */
package com.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    val FORMAT_YMD = "yyyy-MM-dd"
    val FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss"

    fun getCurrentDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
}
