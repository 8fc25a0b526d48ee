/*
 * Robolectric tests for the arithmetic in TotalizerCalculator, the defaults in ProductionHours,
 * the split done by Hours, and the order, update and delete rules of TotalizerModel. The last two
 * tests write entries straight into the property storage the model reads from. They check how
 * entries holding one hours value, or none, are read back.
 */
package com.altedor.totalizer

import com.altedor.kt.tools.PrivateStorageSheet
import com.altedor.kt.tools.PropertiesHelper
import com.altedor.totalizer.TotalizerCalculator.ProductionHours
import com.altedor.totalizer.TotalizerCalculator.TotalizerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TotalizerRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun calculatorRatesCrudeAgainstTheUnitAndProductsAgainstCrude() {
        val initial = TotalizerData(100.0, 10.0, 20.0, 30.0, 40.0, 50.0)
        val final = TotalizerData(232.506, 43.1265, 20.0, 63.1265, 73.1265, 60.0)
        // Crude gives 132.506 over 2 hours, 66.253 an hour. Each product's ratio is its hourly
        // average as a percentage of crude's.
        val cal = TotalizerCalculator(initial, 2.0).calculate(final, ProductionHours(2.0, 4.0))
        assertEquals(132.506, cal.crude.total, 1e-9)
        assertEquals(66.253, cal.crude.avarage, 1e-9)
        assertEquals(100.0, cal.crude.ratio, 1e-9)
        // RCR over its own 4 hours: 33.1265 / 4 against crude's 66.253 an hour
        assertEquals(8.281625, cal.rcr.avarage, 1e-9)
        assertEquals(12.5, cal.rcr.ratio, 1e-9)
        // Gas oil runs from 20 to 20, so its total, and with it its ratio, is 0.
        assertEquals(0.0, cal.gasoil.ratio, 1e-9)
        // Kerosene gives 33.1265 over 2 hours, which is 25% of crude's rate. Light Naphtha gives
        // 10 over 2 hours, an average of 5.
        assertEquals(25.0, cal.kerosen.ratio, 1e-9)
        assertEquals(5.0, cal.light.avarage, 1e-9)
        // the one-hours form gives every product crude's hours
        assertEquals(25.0, TotalizerCalculator(initial, 2.0).calculate(final).rcr.ratio, 1e-9)
    }

    @Test
    fun productionHoursDefaultToCrude() {
        val same = ProductionHours(13.0)
        // Given only crude's hours, every product gets the same value.
        assertEquals(listOf(13.0, 13.0, 13.0, 13.0, 13.0), listOf(same.rcr, same.kerosen, same.gasoil, same.heavy, same.light))
        assertTrue(same.hasSameProductionHours())
        assertFalse(ProductionHours(13.0, light = 12.0).hasSameProductionHours())
    }

    @Test
    fun hoursSplitIntoHourAndMinutes() {
        // The fraction of an hour becomes whole minutes: 0.25 × 60 = 15, and 1/60 becomes 1
        // minute.
        assertEquals("hour: 7, minutes: 15", Hours(7.25).toString())
        assertEquals("hour: 24, minutes: 0", Hours(24.0).toString())
        assertEquals("hour: 0, minutes: 1", Hours(1 / 60.0).toString())
    }

    @Test
    fun modelKeepsResultsNewestFirst() {
        val model = TotalizerModel(context)
        assertEquals(0, model.totalCount())
        // Each save goes in at index 0, pushing older results down.
        saveResult(ProductionHours(11.0))
        saveResult(ProductionHours(13.0, 12.0))
        assertEquals(2, model.totalCount())
        val newest = model.get(0)
        assertEquals(13.0, newest.hours.crude, 0.0)
        assertEquals(12.0, newest.hours.rcr, 0.0)
        assertEquals(232.506, newest.finaldata.crude, 0.0)
        assertEquals(11.0, model.get(1).hours.light, 0.0)

        // update replaces the entry in place and is stored, since a fresh model reads the new
        // hours.
        model.update(1, TotalizerModel.TotalizerModelData(ProductionHours(24.0), TotalizerData(1.0), TotalizerData(2.0), 7L))
        assertEquals(24.0, TotalizerModel(context).get(1).hours.crude, 0.0)
        assertEquals(7L, model.get(1).timeInMilli)

        // Deleting index 0 moves the remaining entry up to 0.
        model.delete(0)
        assertEquals(1, model.totalCount())
        assertEquals(24.0, model.get(0).hours.crude, 0.0)
        saveResult(ProductionHours(11.0))
        assertEquals(11.0, model.get(0).hours.crude, 0.0)
        model.delete(1); model.delete(0)
        assertEquals(0, model.totalCount())
    }

    private fun storeOld(vararg values: Pair<String, String>) {
        // Writes the readings under the entry key in the model's properties, then records that key
        // and the last index in the sheet the model lists its entries from.
        PropertiesHelper(context, "totalizer_library_model")["calmap0"].apply {
            for ((k, v) in values) put(k, v)
            commit()
        }
        val sheet = PrivateStorageSheet(context, "totalizer_library_properties")
        sheet.put("last_index", "0")
        sheet.put(INDEXES, "calmap0,")
    }

    /**
     * All twelve reading keys, each given "1.0".
     */
    private val readings = listOf(INITIAL_CRUDE_KEY, INITIAL_RCR_KEY, INITIAL_GASOIL_KEY, INITIAL_KEROSEN_KEY, INITIAL_HEAVY_KEY,
        INITIAL_LIGHT_KEY, FINAL_CRUDE_KEY, FINAL_RCR_KEY, FINAL_GASOIL_KEY, FINAL_KEROSEN_KEY, FINAL_HEAVY_KEY, FINAL_LIGHT_KEY).map { it to "1.0" }

    @Test
    fun anOlderEntryWithOneHoursValueGivesItToEveryProduct() {
        // A single "hours" value is given to every product. An entry with no stored time reads
        // back as Long.MAX_VALUE.
        storeOld(*readings.toTypedArray(), "hours" to "13.0")
        val data = TotalizerModel(context).get(0)
        assertEquals(13.0, data.hours.crude, 0.0)
        assertEquals(13.0, data.hours.heavy, 0.0)
        assertEquals(Long.MAX_VALUE, data.timeInMilli)
    }

    @Test(expected = IllegalStateException::class)
    fun anEntryWithNoHoursIsRefused() {
        storeOld(*readings.toTypedArray())
        TotalizerModel(context).get(0)
    }
}
