/*
 * Turns two totalizer readings and production hours into per-stream volumes, hourly rates and
 * ratios. TotalizerCalculator keeps the initial reading and a default duration, and each calculate
 * call builds a new Totalizer. A Totalizer computes all six items once in its constructor, so
 * later changes to the mutable TotalizerData or ProductionHours do not update it.
 */
package com.altedor.totalizer

const val MAX_PRODUCTION_HOURS = 24
const val MORNING_SHIFT_WORK_HOURS = 11.0
const val EVENING_SHIFT_WORK_HOURS = 13.0
const val STANDARD_UNIT_CRUDE_CAPACITY = 66.253

class TotalizerCalculator(val initialData: TotalizerData, val hours: Double) {

    fun calculate(finalData: TotalizerData): Totalizer {
        return Totalizer(initialData, finalData, ProductionHours(hours))
    }

    fun calculate(finalData: TotalizerData, hours: ProductionHours): Totalizer {
        return Totalizer(initialData, finalData, hours)
    }

    class Totalizer(
        val initialData: TotalizerData,
        val finalData: TotalizerData,
        val hours: ProductionHours
    ) {
        /**
         * Must stay first: the other items divide by crude.avarage, and property initializers run
         * in declaration order.
         */
        val crude = calculateCrudeItem(initialData.crude, finalData.crude, hours.crude)
        val rcr = calculateItem(initialData.rcr, finalData.rcr, hours.rcr)
        val gasoil = calculateItem(initialData.gasoil, finalData.gasoil, hours.gasoil)
        val kerosen = calculateItem(initialData.kerosen, finalData.kerosen, hours.kerosen)
        val heavy = calculateItem(initialData.heavy, finalData.heavy, hours.heavy)
        val light = calculateItem(initialData.light, finalData.light, hours.light)


        private fun calculateCrudeItem(
            initialAmount: Double,
            finalAmount: Double,
            hours: Double
        ): TotalizerItem {
            val m3 = finalAmount - initialAmount
            val m3_per_h = m3 / hours
            // Example: a reading of 1000 to 1600 over 10 h gives total 600, avarage 60 and ratio
            // 60 / 66.253 * 100 ≈ 90.6. Zero hours gives Infinity or NaN rather than an exception.
            return TotalizerItem(m3, m3_per_h, m3_per_h / STANDARD_UNIT_CRUDE_CAPACITY * 100.0)
        }

        private fun calculateItem(
            initialAmount: Double,
            finalAmount: Double,
            hours: Double
        ): TotalizerItem {
            val m3 = finalAmount - initialAmount
            val m3_per_h = m3 / hours
            // The ratio is relative to the crude hourly rate: a stream at 30 m3/h against a crude
            // rate of 60 gives 50.
            return TotalizerItem(m3, m3_per_h, m3_per_h / crude.avarage * 100.0)
        }
    }

    class TotalizerData(
        var crude: Double = 0.0,
        var rcr: Double = 0.0,
        var gasoil: Double = 0.0,
        var kerosen: Double = 0.0,
        var heavy: Double = 0.0,
        var light: Double = 0.0
    )

    class TotalizerItem(val total: Double, val avarage: Double, val ratio: Double)

    /**
     * Each stream defaults to crude's hours, so ProductionHours(h) gives one duration for all six
     * streams and hasSameProductionHours returns true.
     */
    class ProductionHours(
        var crude: Double = 0.0,
        var rcr: Double = crude,
        var kerosen: Double = crude,
        var gasoil: Double = crude,
        var heavy: Double = crude,
        var light: Double = crude
    ) {
        fun hasSameProductionHours(): Boolean {
            return crude == rcr && crude == kerosen && crude == gasoil && crude == heavy && crude == light
        }
    }

}
