/*
 * Robolectric tests for AddOperationTotalizerActivity. It starts from crude hours and readings
 * passed as extras and gains one row per product added through its dialog. An add runs in this
 * order: fab, idle, spinner choice, readings, hour and minute pickers, then OK. In these tests the
 * result is stored only once all five products are in, and a later edit updates that stored entry
 * in place. ProductRange's codes and ProductionHoursPicker's limits are also checked directly.
 */
package com.altedor.totalizer

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Like setValue, this skips the change listener, so the listener is called by hand with the old
 * and new values; otherwise the picker's owner never sees the pick.
 */
fun pick(picker: NumberPicker, value: Int) {
    val old = picker.value
    picker.value = value
    shadowOf(picker).onValueChangeListener.onValueChange(picker, old, value)
}

@RunWith(RobolectricTestRunner::class)
class OperationMethodTest {
    /**
     * A getter, not a field, so each read opens a new model and reads what is in storage at that
     * moment.
     */
    private val model get() = TotalizerModel(RuntimeEnvironment.getApplication())

    /**
     * The defaults give crude a total of 232.506 − 100 = 132.506 over 2 hours. The first row shows
     * this as 132.51, the average of 66.253 as 66.25, and the ratio as 100.00.
     */
    private fun start(extras: Intent = Intent().putExtra(TOTALIZER_PRODUCTION_HOURS, 2.0)
        .putExtra("initial_crude", 100.0).putExtra("final_crude", 232.506)) =
        Robolectric.buildActivity(AddOperationTotalizerActivity::class.java, extras).setup().get()

    /**
     * Row 0 is crude, and each accepted product adds one row after it.
     */
    private fun rows(activity: AddOperationTotalizerActivity) =
        activity.findViewById<ViewGroup>(R.id.add_totalizer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /**
     * Returns the total, average and ratio texts, in that order.
     */
    private fun numbers(row: View) = listOf(R.id.total_text, R.id.average_text, R.id.ration_text).map { row.findViewById<TextView>(it).text.toString() }

    /** Adds the named product through the add dialog, over the given hours and minutes. */
    private fun add(activity: AddOperationTotalizerActivity, name: String, initial: String, final: String, hour: Int, minute: Int): TextView {
        activity.findViewById<View>(R.id.fab).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        val spinner = dialog.findViewById<Spinner>(R.id.products)
        // first() throws NoSuchElementException if the spinner does not offer the name. The
        // spinner drops products that are already added, as the count of 1 checked later shows.
        // Spinner selection callbacks are posted, so idle() runs them before the readings are
        // typed.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name }); idle()
        dialog.findViewById<EditText>(R.id.initial_value).setText(initial)
        dialog.findViewById<EditText>(R.id.final_value).setText(final)
        pick(dialog.findViewById(R.id.hours_picker), hour)
        pick(dialog.findViewById(R.id.minutes_picker), minute)
        dialog.findViewById<View>(R.id.ok).performClick()
        // The error view is returned so that the caller can read the message while a rejected
        // dialog is still open.
        return dialog.findViewById(R.id.error_text)
    }

    @Test
    fun addingAllFiveProductsSavesTheResult() {
        val activity = start()
        assertEquals("2.00", activity.findViewById<TextView>(R.id.hours_text).text.toString())
        assertEquals(listOf("132.51", "66.25", "100.00"), numbers(rows(activity)[0]))
        // RCR gives 43.1265 − 10 = 33.1265 over 4 hours, an average of 8.281625. That is 12.5% of
        // crude's 66.253 an hour, shown as 33.13, 8.28 and 12.50.
        add(activity, "RCR", "10", "43.1265", 4, 0)
        assertEquals(listOf("33.13", "8.28", "12.50"), numbers(rows(activity)[1]))
        for (name in listOf("Kerosene", "Gas Oil", "Heavy Naphtha")) add(activity, name, "10", "20", 2, 0)
        // After four products, nothing is stored yet.
        assertEquals(0, model.totalCount())
        activity.findViewById<View>(R.id.fab).performClick(); idle()
        assertEquals(1, ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.products).count)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        // The fifth product goes in over 1 hour 30, stored as 1.5. It triggers the save toast, and
        // the screen then shows six rows: crude plus five products.
        add(activity, "Light Naphtha", "10", "20", 1, 30)
        assertEquals("Totalizer Calculation Saved Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(6, rows(activity).size)
        val saved = model.get(0)
        assertEquals(4.0, saved.hours.rcr, 1e-9)
        assertEquals(1.5, saved.hours.light, 1e-9)
        assertEquals(43.1265, saved.finaldata.rcr, 0.0)
        assertEquals(232.506, saved.finaldata.crude, 0.0)
    }

    @Test
    fun theAddDialogShowsEachRangeErrorAndRefusesOk() {
        val activity = start()
        // 40 is below the initial 50, so OK is refused and no row is added.
        val error = add(activity, "RCR", "50", "40", 2, 0)
        assertEquals("* final less than initial", error.text.toString())
        assertEquals(1, rows(activity).size)
        val dialog = ShadowDialog.getLatestDialog()
        // The message updates as the text changes, without another OK click. A final of 240 lies
        // above crude's final reading of 232.506.
        dialog.findViewById<EditText>(R.id.final_value).setText("240")
        assertEquals("* product more than crude", error.text.toString())
        dialog.findViewById<EditText>(R.id.initial_value).setText("0")
        dialog.findViewById<EditText>(R.id.final_value).setText("200")
        // A final of 200 is below 232.506, but 200 − 0 is above crude's total of 132.506.
        assertEquals("* product total more than crude total", error.text.toString())
        dialog.findViewById<EditText>(R.id.final_value).setText("100")
        // 100 − 0 fits both limits, so the message is cleared and OK adds the row.
        assertEquals("", error.text.toString())
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals(2, rows(activity).size)
    }

    @Test
    fun anEditRepaintsTheRowAndUpdatesTheSavedResult() {
        val activity = start()
        for (name in listOf("RCR", "Kerosene", "Gas Oil", "Heavy Naphtha", "Light Naphtha")) add(activity, name, "10", "20", 2, 0)
        // The rows are crude, RCR, Kerosene and so on, so index 2 is Kerosene.
        val kerosene = rows(activity)[2]
        kerosene.findViewById<View>(R.id.edit).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Edit Product / Kerosene", dialog.findViewById<TextView>(R.id.title).text.toString())
        // The copy button fills in the final reading as its Double text, "20.0".
        dialog.findViewById<View>(R.id.copy).performClick()
        assertEquals("20.0", dialog.findViewById<EditText>(R.id.final_value).text.toString())
        dialog.findViewById<EditText>(R.id.final_value).setText("76.253")
        pick(dialog.findViewById(R.id.hours_picker), 3)
        pick(dialog.findViewById(R.id.minutes_picker), 0)
        dialog.findViewById<View>(R.id.ok).performClick()
        // 76.253 − 10 = 66.253 over 3 hours gives 22.084, which is one third of crude's 66.253 an
        // hour: 66.25, 22.08 and 33.33.
        assertEquals(listOf("66.25", "22.08", "33.33"), numbers(kerosene))
        val saved = model.get(0)
        // The edit rewrites the one stored entry and adds no second one.
        assertEquals(1, model.totalCount())
        assertEquals(76.253, saved.finaldata.kerosen, 0.0)
        assertEquals(3.0, saved.hours.kerosen, 0.0)
    }

    @Test
    fun aMissingExtraClosesTheScreen() {
        // Without final_crude the activity finishes during setup.
        assertTrue(start(Intent().putExtra(TOTALIZER_PRODUCTION_HOURS, 2.0).putExtra("initial_crude", 1.0)).isFinishing)
    }

    @Test
    fun productRangeCodes() {
        val activity = start()
        var code = 0
        var initial = "100"; var final = "350"
        // The range is given a limit of 1000 on the final reading and 200 on the difference. The
        // reading lambdas are read again on each OnChange, and the callback records the last code
        // reported.
        val range = activity.ProductRange({ initial }, { final }, 1000.0, 200.0) { code = it }
        // 350 − 100 = 250 is above the allowed 200.
        range.OnChange(); assertEquals(PRODUCT_MORE_THAN_DIFF, code); assertFalse(range.isValid())
        final = "50"; range.OnChange(); assertEquals(PRODUCT_FINAL_SMALL, code)
        // 900 to 1000 is a difference of only 100, yet a final equal to the 1000 limit is still
        // rejected.
        final = "1000"; initial = "900"; range.OnChange(); assertEquals(PRODUCT_MORE_THAN_MAX, code)
        final = "999"; range.OnChange(); assertEquals(PRODUCT_VALID_VALUES, code)
        // 900 to 999 passes both limits, and the range keeps the parsed readings.
        assertTrue(range.isValid()); assertEquals(99.0, range.final - range.initial, 0.0)
        // With unparsable text, the last code held is still PRODUCT_VALID_VALUES.
        final = "x"; initial = ""; range.OnChange(); assertEquals(PRODUCT_VALID_VALUES, code)
    }

    @Test
    fun hoursPickerRefusesZeroAndClampsTheTopHour() {
        val context = RuntimeEnvironment.getApplication()
        val hours = NumberPicker(context); val minutes = NumberPicker(context)
        val picker = ProductionHoursPicker(hours, minutes, 7.5)
        assertEquals(7, hours.maxValue)
        pick(minutes, 45)
        pick(hours, 7)
        assertEquals(30, minutes.value)
        assertEquals(7.5, picker.hours, 1e-9)
        pick(minutes, 50)
        assertEquals(7.5, picker.hours, 1e-9)
        pick(hours, 0); pick(minutes, 0)
        assertEquals(1, minutes.value)
        assertEquals(1 / 60.0, picker.hours, 1e-9)
        pick(hours, 2)
        assertEquals(2 + 1 / 60.0, picker.hours, 1e-9)
        picker.setHour(7); picker.setMinute(50)
        assertEquals(30, minutes.value)
        assertEquals(7.5, picker.hours, 1e-9)
    }
}
