/*
 * Robolectric tests for the simple method screen AddTotalizerActivity, the result screen
 * ShowTotalizerCalculation and EstimateActivity. On the simple screen, each row's readings go in
 * through an amount dialog and the hours through a shift dialog. Calculate then stores the result
 * and opens it by index. Result screens are built from an index extra, and the saved results come
 * from saveResult, which puts the newest at index 0.
 */
package com.altedor.totalizer

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import com.altedor.totalizer.TotalizerCalculator.ProductionHours
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Reads text from whichever dialog was shown last.
 */
fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

/** Types an amount into the dialog that a row's initial or final value opens. */
fun enter(row: View, id: Int, value: String) {
    // Clicking a reading opens the amount dialog. idle() shows it before the lookup, and OK
    // commits the amount to the row.
    row.findViewById<View>(id).performClick(); idle()
    ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.amount).setText(value)
    clickInDialog(R.id.ok)
}

@RunWith(RobolectricTestRunner::class)
class SimpleMethodAndResultsTest {
    private val model get() = TotalizerModel(RuntimeEnvironment.getApplication())

    private fun rows(activity: android.app.Activity) = activity.findViewById<ViewGroup>(R.id.add_totalizer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /**
     * Crude gets 100 to 232.506, a total of 132.506. Each product gets 10 to 43.1265, a total of
     * 33.1265.
     */
    private fun fill(activity: android.app.Activity) {
        val rows = rows(activity)
        enter(rows[0], R.id.initial_value, "100"); enter(rows[0], R.id.final_value, "232.506")
        for (row in rows.drop(1)) { enter(row, R.id.initial_value, "10"); enter(row, R.id.final_value, "43.1265") }
    }

    /**
     * The pickers are set directly and their listeners are not fired, so the dialog's minute
     * limits are not applied here.
     */
    private fun setPartShiftHours(activity: android.app.Activity, hour: Int, minute: Int) {
        activity.findViewById<View>(R.id.production_hours).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.hours).value = hour
        dialog.findViewById<NumberPicker>(R.id.minutes).value = minute
        dialog.findViewById<RadioButton>(R.id.part_shift_production).isChecked = true
        clickInDialog(R.id.ok)
    }

    /**
     * Returns the controller, not the activity, so a test can still drive its lifecycle.
     */
    private fun showResult(index: Int) = Robolectric.buildActivity(ShowTotalizerCalculation::class.java,
        Intent().putExtra(TOTALIZER_INDEX_EXTRA, index)).setup()

    /**
     * Row search starts at child 1, skipping the first child. first() throws if no row has the
     * name.
     */
    private fun rowOf(activity: android.app.Activity, name: String): ViewGroup {
        val c = activity.findViewById<ViewGroup>(R.id.show_totalizer)
        return (1 until c.childCount).map { c.getChildAt(it) as ViewGroup }
            .first { it.findViewById<TextView>(R.id.product_name).text == name }
    }

    private fun numbers(row: View) = listOf(R.id.total_text, R.id.average_text, R.id.ration_text).map { row.findViewById<TextView>(it).text.toString() }

    @Test
    fun simpleMethodSavesTheResultAndOpensIt() {
        val controller = Robolectric.buildActivity(AddTotalizerActivity::class.java).setup()
        val activity = controller.get()
        fill(activity)
        // The calculate button is not in the layout until hours are set.
        assertNull(activity.findViewById<View>(R.id.calculate))
        setPartShiftHours(activity, 2, 0)
        assertEquals("2.00 hours", activity.findViewById<TextView>(R.id.hours_text).text.toString())
        activity.findViewById<View>(R.id.calculate).performClick()
        assertTrue(activity.isFinishing)
        // The started intent is read after the screen is destroyed, from the shadow's queue.
        controller.pause().stop().destroy()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShowTotalizerCalculation::class.java.name, intent.component!!.className)

        val shown = Robolectric.buildActivity(ShowTotalizerCalculation::class.java, intent).setup().get()
        assertEquals("2.00 hours", shown.findViewById<TextView>(R.id.hours_text).text.toString())
        // Results show three decimals. Crude gives 132.506 over 2 hours, an average of 66.253.
        // Light Naphtha gives 33.1265, shown as 33.127, with an average of 16.56325, which is 25%
        // of crude's.
        assertEquals(listOf("132.506", "66.253", "100.000"), numbers(rowOf(shown, "Crude")))
        assertEquals(listOf("33.127", "16.563", "25.000"), numbers(rowOf(shown, "Light Naphtha")))
    }

    @Test
    fun simpleMethodRefusesNegativeAndSmallFinalAmounts() {
        val activity = Robolectric.buildActivity(AddTotalizerActivity::class.java).setup().get()
        val crude = rows(activity)[0]
        // A negative amount opens an error dialog instead of filling the row.
        enter(crude, R.id.initial_value, "-5")
        assertEquals("Invalid Value", dialogText(R.id.dialog_title))
        assertEquals("Sorry, only positive values can be used", dialogText(R.id.message))
        fill(activity)
        // Row 2's final of 5 is below its initial of 10, so the row shows an inline error.
        enter(rows(activity)[2], R.id.final_value, "5")
        assertEquals("* less than initial", rows(activity)[2].findViewById<TextView>(R.id.final_error).text.toString())
        setPartShiftHours(activity, 11, 0)
        // With that error still there, calculate shows a dialog, stays open and stores nothing.
        activity.findViewById<View>(R.id.calculate).performClick()
        assertEquals("Invalid Final Amount", dialogText(R.id.dialog_title))
        assertFalse(activity.isFinishing)
        assertEquals(0, model.totalCount())
        enter(rows(activity)[2], R.id.final_value, "50")
        // Once the final is valid again, the error view is removed from the row rather than
        // blanked.
        assertNull(rows(activity)[2].findViewById<View>(R.id.final_error))
    }

    @Test
    fun hoursDialogKeepsPartShiftsOffZeroAndAt24() {
        val activity = Robolectric.buildActivity(AddTotalizerActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.production_hours).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The 13-hour radio button sets the hours directly.
        dialog.findViewById<RadioButton>(R.id.radio_13hours).performClick()
        clickInDialog(R.id.ok)
        assertEquals("13.00 hours", activity.findViewById<TextView>(R.id.hours_text).text.toString())
        activity.findViewById<View>(R.id.production_hours).performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.part_shift_production).isChecked = true
        // Switching back to full shift before OK leaves the 13 hours unchanged.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.full_shift_production).isChecked = true
        clickInDialog(R.id.ok)
        assertEquals("13.00 hours", activity.findViewById<TextView>(R.id.hours_text).text.toString())
        activity.findViewById<View>(R.id.production_hours).performClick(); idle()
        val next = ShadowDialog.getLatestDialog()
        next.findViewById<RadioButton>(R.id.part_shift_production).isChecked = true
        val hours = next.findViewById<NumberPicker>(R.id.hours)
        val minutes = next.findViewById<NumberPicker>(R.id.minutes)
        // At hour 0, a minute of 0 is raised to 1.
        hours.value = 0; shadowOf(minutes).onValueChangeListener.onValueChange(minutes, 1, 0)
        assertEquals(1, minutes.value)
        // At hour 24 the minutes are set to 0 and the minute picker is disabled, so the total
        // cannot pass 24.
        hours.value = 24; shadowOf(hours).onValueChangeListener.onValueChange(hours, 0, 24)
        assertEquals(0, minutes.value)
        assertFalse(minutes.isEnabled)
        clickInDialog(R.id.ok)
        assertEquals("24.00 hours", activity.findViewById<TextView>(R.id.hours_text).text.toString())
    }

    @Test
    fun resultsWithOtherHoursShowEachProductsHoursInItsDetails() {
        // The second argument is RCR's hours, and the other products keep crude's 2. RCR's total
        // of 10 over 4 hours is 2.5 an hour, which is 3.773% of crude's 66.253.
        saveResult(ProductionHours(2.0, 4.0))
        val activity = showResult(0).get()
        // the banner below takes no room from the results
        assertTrue(activity.scrollView().height > 0)
        assertEquals(listOf("10.000", "2.500", "3.773"), numbers(rowOf(activity, "RCR")))
        val rcr = rowOf(activity, "RCR")
        val more = rcr.findViewById<ViewGroup>(R.id.more)
        // A tap on the product name fills the details with the product's own hours and readings. A
        // second tap empties them.
        rcr.findViewById<View>(R.id.product_name).performClick()
        assertEquals("4.00", more.findViewById<TextView>(R.id.hours_text).text.toString())
        assertEquals("20.0", more.findViewById<TextView>(R.id.final_value_text).text.toString())
        rcr.findViewById<View>(R.id.product_name).performClick()
        assertEquals(0, more.childCount)
        // all hours equal: the simple view has no hours in the details
        saveResult(ProductionHours(2.0))
        val simple = rowOf(showResult(0).get(), "RCR")
        simple.findViewById<View>(R.id.product_name).performClick()
        assertNull(simple.findViewById<View>(R.id.hours_text))
        assertEquals("10.0", simple.findViewById<TextView>(R.id.initial_value_text).text.toString())
    }

    /**
     * Each call stores a new result, shows it as index 0, and builds EstimateActivity from the
     * intent that the estimate button starts.
     */
    private fun estimate(hours: Double): android.app.Activity {
        saveResult(ProductionHours(hours))
        val shown = showResult(0).get()
        shown.findViewById<View>(R.id.estimate).performClick()
        return Robolectric.buildActivity(EstimateActivity::class.java, shadowOf(shown).nextStartedActivity).setup().get()
    }

    private fun wheel(activity: android.app.Activity) = activity.findViewById<ViewGroup>(R.id.wheel).let { w -> (0 until w.childCount).map { w.getChildAt(it) as TextView } }

    /**
     * Reads the estimated reading of the product at that position in products_wrapper; position 0
     * shows crude.
     */
    private fun estimateOf(activity: android.app.Activity, product: Int) =
        (activity.findViewById<ViewGroup>(R.id.products_wrapper).getChildAt(product)).findViewById<TextView>(R.id.value).text.toString()

    @Test
    fun estimateProjectsTheReadingsForThePickedTime() {
        val day = estimate(11.0)
        // The first label shows crude's initial reading and the last label its final reading.
        assertEquals(listOf("6 am", "9 am", "12 pm", "3 pm", "5 pm"), wheel(day).map { it.text.toString() })
        assertEquals("100.000", estimateOf(day, 0))
        wheel(day)[4].performClick()
        assertEquals("232.506", estimateOf(day, 0))
        assertEquals("20.000", estimateOf(day, 1))

        val night = estimate(13.0)
        assertEquals(listOf("5 pm", "9 pm", "12 am", "3 am", "6 am"), wheel(night).map { it.text.toString() })
        wheel(night)[1].performClick()
        // The values match a straight-line share of the total. Over 13 hours, 9 pm is 4 hours in:
        // 100 + 132.506 × 4 / 13 = 140.771.
        assertEquals("140.771", estimateOf(night, 0))

        val whole = estimate(24.0)
        assertEquals(9, wheel(whole).size)
        wheel(whole)[2].performClick()
        // A whole day shows nine labels. Label 2 is 6 hours in: 100 + 132.506 × 6 / 24 = 133.1265,
        // shown as 133.127.
        assertEquals("${wheel(whole)[2].text} 6 hours in", "133.127", estimateOf(whole, 0))
    }

    @Test
    fun deleteAsksThenRemovesTheResult() {
        saveResult(ProductionHours(11.0)); saveResult(ProductionHours(13.0))
        // Index 1 is the older result, the one with 11 hours.
        val activity = showResult(1).get()
        activity.findViewById<View>(R.id.delete_tool).performClick(); idle()
        assertEquals("Delete Result", dialogText(R.id.dialog_title))
        // Cancel leaves both results stored.
        clickInDialog(R.id.cancel)
        assertEquals(2, model.totalCount())
        activity.findViewById<View>(R.id.delete_tool).performClick(); idle()
        clickInDialog(R.id.ok)
        assertTrue(activity.isFinishing)
        assertEquals(1, model.totalCount())
        // After the delete, the 13-hour result is the only one left and sits at index 0.
        assertEquals(13.0, model.get(0).hours.crude, 0.0)
        assertNotNull(activity.findViewById<View>(R.id.adView))
    }
}
