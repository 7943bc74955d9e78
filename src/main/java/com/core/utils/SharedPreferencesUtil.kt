/*
 * Each call opens the named private preferences file, so every read and write names both the file
 * and the key; the getters return def when the key is absent.
 */
package com.core.utils

import android.content.Context

/** Reads and writes one key of a named SharedPreferences file. */
object SharedPreferencesUtil {
    fun getString(context: Context, file: String, key: String, def: String?): String? =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def)

    fun getInt(context: Context, file: String, key: String, def: Int): Int =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def)

    fun getBoolean(context: Context, file: String, key: String, def: Boolean): Boolean =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def)

    /**
     * The runtime type picks the putter. Anything else, such as a Double 1.5, is stored as the
     * string "1.5", and a null value removes the key.
     */
    fun putBase(context: Context, file: String, key: String, value: Any?) {
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply writes to disk in the background.
        editor.apply()
    }

    fun removeKeyName(context: Context, file: String, key: String) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
