/*
 * Stores byte content under string keys as numbered files in an AppDataDir. A PrivateStorageSheet
 * named after the path's last segment holds the key-to-filename map and the file counter. Each
 * store picks a new name, writes the file, then records the name under the key; the as* lookups
 * read that name back and resolve it. Every store and lookup locks on this instance.
 */
package com.altedor.kt.tools

import android.content.Context
import android.net.Uri

import com.altedor.tools.UTF8Decoder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/*
* manages files within a data dir
* */
class   AppDataDirMap(
    val context: Context,
    val path: String
){
    private val appdata = AppDataDir(context, path)
    /**
     * For path "a/b" the sheet is named "b".
     */
    private val sheet = PrivateStorageSheet(context, File(path).name)
    // numbers files with a stored counter; with no counter yet the dir is cleared first
    private fun buildFilename(): String {
        val counter = sheet.get("last_file_count", "")
        // A counter of "4" gives "5" and the name "5_xaddm"; with no counter the name is
        // "0_xaddm".
        val nc = if (counter.isEmpty()) {
            appdata.empty()
            "0"
        } else {
            "${(counter.toLong()+1)}"
        }
        // Saved before the file is written, so a failed write still uses up the number.
        sheet.put("last_file_count", nc)
        return "${nc}_xaddm"
    }
    private fun buildFilename2(): String {
        val childs = appdata.childs()

        if (childs.isEmpty()) {
            return "0_" + "_xaddm"
        }

        var max = 0;

        for (child in childs) {
            val num = child.split("_")[0].toInt();
            if (num > max) {
                max = num;
            }
        }
        return "${max+1}_" + "_xaddm"
    }


    fun store(key: String, stream: ByteArrayOutputStream) {
        // Keeps the counter bump, write and mapping together per instance; other instances over
        // the same path use their own lock.
        synchronized(this) {
            val filename = buildFilename()
            stream.use {
                appdata.outputStream(filename).use { out ->
                    it.writeTo(out)
                }
            }
            // Recorded only after the write succeeds; when a key is stored again, its earlier file
            // stays in the directory.
            sheet.put(key, filename)
        }
    }

    fun store(key: String, data: ByteArray) {
        synchronized(this) {
            val filename = buildFilename()
            FileOutputStream(appdata.fileOf(filename)).use {
                it.write(data)
            }
            sheet.put(key, filename)
        }
    }

    fun store(key: String, data: String): Unit {
        // Encoded with the charset from UTF8Decoder, then stored through the byte-array overload.
        store(key, data.toByteArray(UTF8Decoder.charset()))
    }

    fun asInputStream(key: String): InputStream {
        synchronized(this) {
            // An unmapped key throws here, whereas asUri and asFile return null.
            val filename = sheet.get(key, "")
            if (filename.isNotEmpty()) {
                return appdata.inputStream(filename)
            } else {
                throw IllegalStateException("not found")
            }
        }
    }

    fun asUri(key: String): Uri? {
        synchronized(this) {
            val filename = sheet.get(key, "")
            if (filename.isNotEmpty()) {
                return appdata.toUri(filename)
            } else {
                return null
            }
        }
    }

    fun asFile(key: String): File? {
        synchronized(this) {
            val filename = sheet.get(key, "")
            if (filename.isNotEmpty()) {
                // The File is built from the stored name; it is not checked to exist.
                return appdata.fileOf(filename)
            } else {
                return null
            }
        }
    }

    fun asOutStream(key: String) {

    }


}
