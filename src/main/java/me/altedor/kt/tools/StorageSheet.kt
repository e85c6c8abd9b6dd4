/*
 * Adds string-set storage on top of PropertiesSheet, which receives the SharedPreferences opened
 * by name and mode. Each method here reads or writes through its mPrefs.
 */
package me.altedor.kt.tools

import android.content.Context
import me.altedor.tools.PropertiesSheet

open class StorageSheet(context: Context, name: String, mode: Int) : PropertiesSheet(context.getSharedPreferences(name, mode)) {

    fun put(name: String, values: Set<String>): Boolean {
        // commit writes synchronously and returns whether the write succeeded.
        return mPrefs.edit().putStringSet(name, values).commit()
    }

    fun getSet(name: String): Set<String>? {
        return mPrefs.getStringSet(name, null)
    }

    fun getSet(name: String, values: Set<String>?): Set<String>? {
        return mPrefs.getStringSet(name, values)
    }

    fun getSetOrEmpty(name: String): Set<String> {
        // With a non-null default, the result is either the stored set or the empty set.
        return mPrefs.getStringSet(name, emptySet())!!
    }


}
