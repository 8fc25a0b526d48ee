/*
 * Keeps a production duration, in fractional hours, in step with an hour picker and a minute
 * picker. Both listeners and both setters recompute hours as hour + minute / 60. They lower the
 * minutes when the hour picker sits at the limit's hour, and they raise a zero duration to one
 * minute. init sets the pickers' ranges and listeners, so hours can be read after any picker
 * change or setter call.
 */
package com.altedor.totalizer

import android.widget.NumberPicker

class ProductionHoursPicker(
    val hoursPicker: NumberPicker,
    val minutesPicker: NumberPicker,
    val maxProductionHours: Double = MAX_PRODUCTION_HOURS.toDouble()
) {
    private val limit = Hours(maxProductionHours)
    /**
     * Starts at one minute (1/60 ≈ 0.0167), which matches the minute picker value set at the end
     * of init.
     */
    var hours = 1 / 60.0
        private set

    init {
        require(maxProductionHours >= 0)
        hoursPicker.minValue = 0
        hoursPicker.maxValue = limit.hour
        hoursPicker.setOnValueChangedListener { p, oldVal, newVal ->
            if ( newVal == limit.hour) {

                minutesPicker.value = if(minutesPicker.value > limit.minutes) limit.minutes else minutesPicker.value
            }

            minutesPicker.isEnabled = true

            // A zero duration is not allowed; fall back to one minute.
            if (newVal == 0 && minutesPicker.value == 0) {
                minutesPicker.value = 1
                hours = newVal + ((minutesPicker.value) / 60.0)
            } else {
                hours = newVal + ((minutesPicker.value) / 60.0)
            }
        }


        minutesPicker.minValue = 0
        minutesPicker.maxValue = 59
        minutesPicker.setOnValueChangedListener { picker, oldVal, newVal ->

            if (hoursPicker.value == limit.hour){
                minutesPicker.value = if(newVal > limit.minutes) limit.minutes else newVal
            }

            minutesPicker.isEnabled = true

            if (newVal == 0 && hoursPicker.value == 0) {
                minutesPicker.value = 1

                hours = (minutesPicker.value) / 60.0
            } else {

                if(hoursPicker.value == limit.hour){
                    if(minutesPicker.value > limit.minutes){
                        minutesPicker.value = limit.minutes
                    }
                }

                // Example: hour picker 2 and minute picker 30 give hours = 2 + 30 / 60 = 2.5.
                hours = hoursPicker.value + ((minutesPicker.value) / 60.0)
            }
        }

        minutesPicker.value = 1

    }

    fun setHour(hour: Int) {
        hoursPicker.value = hour
        // Values set from code skip the listeners, so setMinute applies their rules to hours.
        setMinute(minutesPicker.value)
    }

    fun setMinute(minute: Int) {
        // With the hour picker at 0, a minute of 0 becomes 1, so hours becomes 1/60 rather than 0.
        minutesPicker.value = if (hoursPicker.value == limit.hour && minute > limit.minutes) limit.minutes
            else if (hoursPicker.value == 0 && minute == 0) 1 else minute
        hours = hoursPicker.value + ((minutesPicker.value) / 60.0)
    }
}
