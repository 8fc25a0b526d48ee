/*
 * Stores one product's values in a draft: initial and final amounts and production hours. They
 * round-trip through JSON under the keys name, initial, final and hours, and reading needs all
 * four keys.
 */
package com.altedor.totalizer

import org.json.JSONObject

class DraftProduct(
    val name: String,
    var initial: Double,
    var finalVal: Double,
    var hours: Double = MORNING_SHIFT_WORK_HOURS
) {
    constructor(source: JSONObject) : this(
        source.getString("name"),
        source.getDouble("initial"),
        source.getDouble("final"),
        source.getDouble("hours")
    )

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("initial", initial)
            put("final", finalVal)
            put("hours", hours)
        }
    }

}
