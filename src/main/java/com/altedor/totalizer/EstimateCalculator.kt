/*
 * Projects each product's totalizer reading at a given hour offset, starting from the saved
 * result's initial readings.
 */
package com.altedor.totalizer

import android.content.Context

class EstimateCalculator(context: Context, index: Int){

    val model = TotalizerModel(context)
    val data = model.get(index)

    /**
     * cal is computed once, when the calculator is built, and is reused by every Estimate.
     */
    val cal = TotalizerCalculator(data.initialdata, data.hours.crude).calculate(data.finaldata, data.hours)
    fun estimate(hours:Int): Estimate {
        return Estimate(hours)
    }

    inner class Estimate(
            hours: Int,
            var crude:Double = 0.0,
            var rcr:Double = 0.0,
            var gasoil:Double = 0.0,
            var kerosene:Double = 0.0,
            var heavy:Double = 0.0,
            var light:Double = 0.0){
        init {
            // Reading = the product's average from cal times hours, plus its initial reading; with
            // an average of 10, hours 3 and an initial reading of 100, crude is 130.
            crude = (cal.crude.avarage * hours) + data.initialdata.crude
            rcr = (cal.rcr.avarage * hours) + data.initialdata.rcr
            gasoil = (cal.gasoil.avarage * hours) + data.initialdata.gasoil
            kerosene = (cal.kerosen.avarage * hours) + data.initialdata.kerosen
            heavy = (cal.heavy.avarage * hours) + data.initialdata.heavy
            light = (cal.light.avarage * hours) + data.initialdata.light
        }
    }
}
