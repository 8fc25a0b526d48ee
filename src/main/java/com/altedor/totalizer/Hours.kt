/*
 * Splits decimal hours into whole hours and rounded minutes: 2.5 gives hour 2 and minutes 30.
 */
package com.altedor.totalizer

class Hours (hours: Double){
    val hour:Int = hours.toString().split(".")[0].toInt()
    val minutes:Int = ("0." + hours.toString().split(".")[1]).toDouble().let {
        Math.rint(it * 60).toInt()
    }


    override fun toString(): String {
        return "hour: $hour, minutes: $minutes"
    }
}
