/*
 * Holds one draft: a name, a creation time in milliseconds and six fixed DraftProduct entries, and
 * converts it to and from a JSONObject. The constructor from JSON and toJson use the same keys, so
 * toJson output can be read back. asArray gives the products in the fixed order crude, rcr,
 * kerosene, gasoil, heavy, light, which callers use to pair them with positions.
 */
package com.altedor.totalizer

import java.util.Calendar

import org.json.JSONObject

class DraftData {
    var name: String = ""
    var date: Long = Calendar.getInstance().timeInMillis
    var crude: DraftProduct = DraftProduct("Crude", 0.0, 0.0)
    var rcr: DraftProduct = DraftProduct("RCR", 0.0, 0.0)
    var kerosene: DraftProduct = DraftProduct("Kerosene", 0.0, 0.0)
    var gasoil: DraftProduct = DraftProduct("Gasoil", 0.0, 0.0)
    var heavy: DraftProduct = DraftProduct("Heavy Naphtha", 0.0, 0.0)
    var light: DraftProduct = DraftProduct("Light Naphtha", 0.0, 0.0)

    /**
     * name falls back to an empty string, but date must be present, and each product key must map
     * to an object, or the cast fails.
     */
    constructor(source: JSONObject) {
        this.name = source.optString("name")
        this.date = source.getLong("date")
        this.crude = DraftProduct(source.optJSONObject("crude") as JSONObject)
        this.rcr = DraftProduct(source.optJSONObject("rcr") as JSONObject)
        this.kerosene = DraftProduct(source.optJSONObject("kerosene") as JSONObject)
        this.gasoil = DraftProduct(source.optJSONObject("gasoil") as JSONObject)
        this.heavy = DraftProduct(source.optJSONObject("heavy") as JSONObject)
        this.light = DraftProduct(source.optJSONObject("light") as JSONObject)

    }

    /**
     * A named draft gets the current time and six zeroed products from the field initializers.
     */
    constructor(name: String) {
        this.name = name
    }

    /**
     * The list holds this draft's own DraftProduct objects, so changing their fields changes the
     * draft; replacing list entries does not.
     */
    fun asArray(): MutableList<DraftProduct> {
        return mutableListOf(crude, rcr, kerosene, gasoil, heavy, light)
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("date", date)
            put("crude", crude.toJson())
            put("rcr", rcr.toJson())
            put("kerosene", kerosene.toJson())
            put("gasoil", gasoil.toJson())
            put("heavy", heavy.toJson())
            put("light", light.toJson())
        }
    }
}
