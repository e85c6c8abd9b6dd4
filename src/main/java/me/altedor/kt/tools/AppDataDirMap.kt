/*
 * Maps string keys to files in an app data directory and records each key's file name in a
 * PrivateStorageSheet named after the directory's last path segment. Each store call takes a fresh
 * counter-based name, writes the bytes through AppDataDir, and only then records the key. The as*
 * lookups read that record back. Every public method runs under the instance lock, so the counter
 * and the key records change together.
 */
package me.altedor.kt.tools

import android.content.Context
import android.net.Uri
import me.altedor.tools.UTF8Decoder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class AppDataDirMap(val context: Context, val path: String) {

    private val appdata = AppDataDir(context, path)
    private val sheet = PrivateStorageSheet(context, File(path).name)

    /**
     * Names come from the "last_file_count" counter in the sheet. When it is absent, the counter
     * starts at "0" and appdata.empty() is called first; otherwise a stored "4" becomes "5",
     * giving "5_xaddm". A stored value that is not a number makes toLong throw. Storing the same
     * key again points it at the new file.
     */
    private fun buildFilename(): String {
        var key = sheet["last_file_count", ""]
        if (key.isEmpty()) {
            key = "0"
            appdata.empty()
        } else {
            key = "${key.toLong() + 1}"
        }
        sheet["last_file_count"] = key
        return "${key}_xaddm"
    }

    private fun buildFilename2(): String {
        var key = ""
        val childs = appdata.childs()
        if (childs.isNotEmpty()) {
            var maxKey = 0
            var currentkey: Int
            childs.forEach {
                currentkey = it.split("_")[0].toInt()
                if (currentkey > maxKey) maxKey = currentkey
            }
            key = "${++maxKey}_"
        } else key = "0_"
        return "$key" + "_xaddm"
    }


    /**
     * The whole buffer is written with writeTo. The sheet entry is set only after the write
     * returns, so a failed write leaves the key's earlier record in place.
     */
    fun store(key: String, stream: ByteArrayOutputStream) {
        synchronized(this) {
            val filename = buildFilename()
            // Closing the ByteArrayOutputStream has no effect on its buffer; the appdata output
            // stream is closed once written.
            stream.use {
                appdata.outputStream(filename).use { out -> it.writeTo(out) }
            }
            sheet[key] = filename
        }
    }

    fun store(key: String, data: ByteArray) {
        synchronized(this) {
            val filename = buildFilename()
            FileOutputStream(appdata.fileOf(filename)).use {
                it.write(data)
            }
            sheet[key] = filename
        }
    }

    fun store(key: String, data: String) {
        // The encoding uses UTF8Decoder.charset(), the same charset AppDataDownloader uses to
        // decode fetched text.
        store(key, data.toByteArray(UTF8Decoder.charset()))
    }

    /**
     * An unknown key throws here, while asUri and asFile return null instead.
     */
    fun asInputStream(key: String): InputStream = synchronized(this) {
        val name = sheet[key, ""]
        if (name.isNotEmpty()) {
            return appdata.inputStream(name)
        }
        throw IllegalStateException("not found")
    }

    fun asUri(key: String): Uri? = synchronized(this) {
        val name = sheet[key, ""]
        if (name.isNotEmpty()) {
            return appdata.toUri(name)
        }
        return null
    }

    fun asFile(key: String): File? = synchronized(this) {
        val name = sheet[key, ""]
        if ("" == name) return null
        return appdata.fileOf(name)
    }

    fun asOutStream(key: String) {

    }
}
