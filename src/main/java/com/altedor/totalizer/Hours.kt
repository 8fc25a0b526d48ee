package com.altedor.totalizer

class Hours (hours: Double){
    /**
     * 7.25 gives hour 7 and minutes rint(0.25 × 60) = 15.
     */
    val hour:Int = hours.toString().split(".")[0].toInt()
    val minutes:Int = ("0." + hours.toString().split(".")[1]).toDouble().let {
        val hourMulti = (60)
        val minuteIndex = it * hourMulti.toDouble()

        Math.rint(minuteIndex).toInt()
    }


    override fun toString(): String {
        return "hour: $hour, minutes: $minutes"
    }
}
