/*
 * Wraps one subdirectory of the app's internal files dir, created on construction, and resolves
 * names inside it to files, streams, URIs and nested instances.
 */
package com.altedor.kt.tools

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/*
* manages files within a data dir
* */
class AppDataDir(
    val context: Context,
    subpath: String
){
    val file: File = File(context.filesDir, subpath)

    init {
        // Creates one level only; the result is ignored, so an existing directory is fine.
        file.mkdir();
    }

    fun fileOf(name: String): File {
        return File(file, name)
    }

    fun outputStream(name: String): FileOutputStream {
        try {
            return FileOutputStream(File(file, name))
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun inputStream(name: String): FileInputStream {
        try {
            return FileInputStream(File(file, name))
        } catch (e: Exception) {
            // Any open failure lands here and the original cause is not kept.
            throw IllegalStateException("file not found")
        }
    }

    fun newDataDir(subpath: String): AppDataDir {
        // Turned back into a path under filesDir because the constructor joins it to filesDir
        // again, e.g. "x" plus "a" gives "x/a".
        return AppDataDir(context, File(file, subpath).relativeTo(context.filesDir).path)
    }

    fun toUri(filename: String): Uri {
        return Uri.fromFile(File(file, filename))
    }

    fun childs(): Array<String> {
        return file.list()
    }


    fun files(): Array<File> {
        return file.listFiles()
    }

    fun empty() {
        // Only direct children are removed; delete() returns false rather than throwing for a
        // non-empty subdirectory.
        for (file in file.listFiles()) {
            try { file.delete() } catch (e: Exception) { }
        }
    }
}
