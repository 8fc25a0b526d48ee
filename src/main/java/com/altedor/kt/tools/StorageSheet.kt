package com.altedor.kt.tools

import android.content.Context

import com.altedor.tools.PropertiesSheet

/** StorageSheet is named pack of local properties.
 * In a storage sheet you can store or get properties by their names/keys.
 * */
open class StorageSheet(context: Context, name: String, mode: Int) : PropertiesSheet(context.getSharedPreferences(name, mode)) {
    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun put(name: String, values: Set<String>) = mPrefs.edit().putStringSet(name,values).commit()
    fun getSet(name: String) = mPrefs.getStringSet(name, null)
    fun getSet(name: String, values: Set<String>) = mPrefs.getStringSet(name, values)
    /**
     * Never null here: a missing key yields an empty set.
     */
    fun getSetOrEmpty(name: String) = mPrefs.getStringSet(name, setOf()) as Set<String>
}
