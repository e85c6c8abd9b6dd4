/*
 * Wraps one directory under the app's internal files dir, creating it on construction, and opens,
 * lists or clears the files inside it.
 */
package me.altedor.kt.tools

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AppDataDir(val context: Context, subpath: String) {


    /**
     * mkdir creates only the last level of the path, so any parent directories must already exist.
     */
    val file = File(context.filesDir, subpath).also { it.mkdir() }

    fun fileOf(name: String) = File(file, name)

    fun outputStream(name: String) : FileOutputStream = try {
        FileOutputStream(File(file, name))
    } catch (e: Exception) {
        throw RuntimeException()
    }

    fun inputStream(name: String) : FileInputStream = try {
        FileInputStream(File(file, name))
    } catch (e: Exception) {
        throw IllegalStateException("file not found")
    }

    /**
     * The nested path is kept relative to filesDir; for example, subpath "a" followed by
     * newDataDir("b") gives a/b.
     */
    fun newDataDir(subpath: String) = AppDataDir(context, File(file, subpath).toRelativeString(context.filesDir))

    fun toUri(filename: String) : Uri = Uri.fromFile(File(file, filename))

    fun childs() : Array<String> = file.list()
    fun files() : Array<File> = file.listFiles()

    /**
     * Deletes direct children only, because File.delete leaves a non-empty subdirectory in place.
     */
    fun empty() {
        file.listFiles().forEach {
            try {
                it.delete()
            }catch (e : Exception){

            }
        }
    }

}
