@file:JvmName("TotalizerCalculatorKt")

package com.altedor.totalizer

/**
 * Default upper bound for the hours picker.
 */
const val MAX_PRODUCTION_HOURS = 24
const val MORNING_SHIFT_WORK_HOURS = 11.0
const val EVENING_SHIFT_WORK_HOURS = 13.0
/**
 * Crude rate counted as 100 percent.
 */
const val STANDARD_UNIT_CRUDE_CAPACITY = 66.253
