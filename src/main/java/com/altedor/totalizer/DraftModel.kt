/*
 * Persists the list of drafts as one JSON string in a PrivateStorageSheet under DRAFTS_DATA_KEY,
 * with the drafts in an array under DRAFTS_ARRAY_KEY. The tree is parsed once at construction and
 * kept in memory. Each change edits that tree, then writes the whole tree back, so separate
 * DraftModel instances don't see each other's later writes. Drafts are addressed by position in
 * the array.
 */
package com.altedor.totalizer

import android.content.Context

import com.altedor.kt.tools.PrivateStorageSheet

import org.json.JSONArray
import org.json.JSONObject

const val DRAFTS_ARRAY_KEY = "DRAFTS_ARRAY"
const val DRAFTS_DATA_KEY = "DRAFTS_DATA"
class DraftModel(val app: Context) {
    private val sheet = PrivateStorageSheet(app, "com.totalizer.DRAFT_DATA")
    private val data: JSONObject

    init {
        // Fall back to an empty draft list when nothing valid is stored yet
        data = try {
            val d = sheet.get(DRAFTS_DATA_KEY, "")
            // Throwing here sends an empty stored string down the same path as malformed JSON.
            if (d.isNotEmpty()) JSONObject(d) else throw IllegalStateException()
        } catch (e: Exception) {
            JSONObject().apply {
                put(DRAFTS_ARRAY_KEY, JSONArray())
            }.also {
                sheet.put(DRAFTS_DATA_KEY, it.toString())
            }
        }
    }

    fun addDraft(draft: DraftData): Int {
        // The new draft's index is the size before appending: with 3 drafts stored, it gets index
        // 3.
        val index = size()
        data.getJSONArray(DRAFTS_ARRAY_KEY).put(draft.toJson())
        sheet.put(DRAFTS_DATA_KEY, data.toString())
        return index
    }

    fun updateDraftAt(index: Int, draft: DraftData) {
        // JSONArray.put(index, …) replaces the entry at that position.
        data.getJSONArray(DRAFTS_ARRAY_KEY).put(index, draft.toJson())
        sheet.put(DRAFTS_DATA_KEY, data.toString())
    }

    fun removeDraftAt(index: Int) {
        // Rebuilds the array without that entry, so later drafts shift down by one and any index
        // held for them elsewhere now points one past them.
        val newArray = JSONArray()
        data.getJSONArray(DRAFTS_ARRAY_KEY).let {  array ->
            for (i in 0 until array.length()) {
                if (i != index) {
                    newArray.put(array.optJSONObject(i))
                }
            }
        }
        data.put(DRAFTS_ARRAY_KEY, newArray)
        sheet.put(DRAFTS_DATA_KEY, data.toString())
    }

    fun size(): Int = data.getJSONArray(DRAFTS_ARRAY_KEY).length()

    fun getAt(i: Int): DraftData {
        return DraftData(data.getJSONArray(DRAFTS_ARRAY_KEY).getJSONObject(i))
    }
}
