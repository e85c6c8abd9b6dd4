/*
 * Storage sheet opened in private mode that adds index syntax, so sheet[key] = value forwards to
 * put.
 */
package me.altedor.kt.tools

import android.content.Context

class PrivateStorageSheet(context: Context, name: String) : StorageSheet(context, name, Context.MODE_PRIVATE) {

    operator fun set(key: String, value: String) {
        put(key, value)
    }
}
