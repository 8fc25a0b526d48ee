/*
 * Stores each named property set as one text blob in a PrivateStorageSheet. A PropertyMap loads
 * the blob into java.util.Properties when created, keeps puts in memory, and writes the whole set
 * back only on commit. All values are kept as strings and parsed back on read.
 */
package com.altedor.kt.tools

import android.content.Context

import com.altedor.tools.UTF8Decoder

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Properties

/**
 * PropertiesHelper is used to pack properties file in one String package and store it in SharedPreference.
 *  These SharedPreferences properties sheet is extended sheet from PrivateStorageSheet.
 *
 * To get PropertyMap you should call get(propertyName) on register.
 */
class PropertiesHelper(
    context: Context,
    sheetName: String
) {
    private val sheet = PrivateStorageSheet(context, sheetName)

    operator fun get(propertyName:String) = PropertyMap(propertyName)

    /**
     * True only when a non-empty blob is stored under that name.
     */
    fun has(propertyName: String) = !sheet.get(propertyName, "").isNullOrEmpty()

    inner class PropertyMap(
        val propertyName:String
    ){
        private val props = Properties()

        init {

            try {
                val string = sheet.get(propertyName, "")

                // A missing or empty blob starts the map with one entry, keyed by propertyName
                // with an empty value, which the next commit persists.
                if (!string.isNullOrEmpty()) props.load(ByteArrayInputStream(string.toByteArray(UTF8Decoder.charset())))
                else props.put(propertyName, "")
            } catch (e:Exception){
                // Any load failure, such as a malformed escape in the stored text, surfaces as
                // IllegalStateException.
                throw IllegalStateException()
            }
        }

        private fun store() {
            val out = ByteArrayOutputStream()
            props.store(out, "")
            val bytes = out.toByteArray()
            val text = String(bytes, UTF8Decoder.charset())
            sheet.put(propertyName, text)
        }

        fun commit(){
            store()
        }

        fun put(key:String, value:String){
            props.put(key, value)
        }

        fun put(key:String, value:Int){
            put(key,value.toString())
        }

        fun put(key:String, value:Double){
            put(key,value.toString())
        }

        fun put(key:String, value:Long){
            put(key,value.toString())
        }

        fun put(key:String, value:Float){
            put(key,value.toString())
        }

        fun get(key:String, default:String=""): String = props.getProperty(key, default)

        fun getDouble(key:String, default:Double):Double{
            // A missing or empty value gives the default; otherwise "1.5" yields 1.5, but "abc"
            // throws NumberFormatException.
            val string = get(key,"")
            return if(string.isNullOrEmpty()) default else string.toDouble()
        }
        fun getInt(key:String, default:Int):Int{
            val string = get(key,"")
            return if(string.isNullOrEmpty()) default else string.toInt()
        }
        fun getLong(key:String, default:Long):Long{
            val string = get(key,"")
            return if(string.isNullOrEmpty()) default else string.toLong()
        }
    }
}
