/*
 * Drives the draft screens under Robolectric: it fills amounts and custom hours, reopens drafts
 * from the main list, runs calculation and checks the saved result, and checks DraftModel storage
 * and JSON round trips. Drafts persist as they are edited, so reopening reads what the previous
 * screen stored. Dialogs are handled through their latest shadow, with the main looper idled first
 * so they exist. Each model check reads through a fresh DraftModel, so only persisted state
 * passes.
 */
package com.altedor.totalizer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altedor.kt.tools.PrivateStorageSheet
import org.json.JSONObject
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

@RunWith(RobolectricTestRunner::class)
class DraftTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun newDraft() = Robolectric.buildActivity(AddDraftActivity::class.java,
        Intent().putExtra(DRAFT_TYPE_EXTRA, DRAFT_NEW_TYPE)).setup().get()

    /**
     * Rows of the products container in screen order; row 0 holds the crude values.
     */
    private fun rows(activity: Activity) = activity.findViewById<ViewGroup>(R.id.products_container).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /** Crude 100 to 232.506 and every product 10 to 20; RCR over 7:30 in custom hours. */
    private fun fillCustom(activity: Activity) {
        // Each row is read through a fresh call, since entering values may rebuild the rows.
        enter(rows(activity)[0], R.id.initial_value, "100"); enter(rows(activity)[0], R.id.final_value, "232.506")
        activity.findViewById<RadioButton>(R.id.custom).performClick()
        for (row in rows(activity).drop(1)) { enter(row, R.id.initial_value, "10"); enter(row, R.id.final_value, "20") }
        // Opens the hours dialog for row 1; 7 hours 30 minutes becomes 7.5, shown as "7.50" after
        // reopening.
        rows(activity)[1].findViewById<View>(R.id.product_hours_value).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.hours).value = 7
        dialog.findViewById<NumberPicker>(R.id.minutes).value = 30
        dialog.findViewById<RadioButton>(R.id.part_shift_production).isChecked = true
        clickInDialog(R.id.ok)
    }

    /**
     * Expects the confirmation dialog's title and message before pressing ok.
     */
    private fun calculate(activity: Activity) {
        activity.findViewById<View>(R.id.calculate_draft).performClick(); idle()
        assertEquals(activity.getString(R.string.calculate), dialogText(R.id.title))
        assertEquals(activity.getString(R.string.calculate_message), dialogText(R.id.message))
        clickInDialog(R.id.ok)
    }

    @Test
    fun aDraftsAmountsAndCustomHoursSurviveReopeningIt() {
        // With one stored draft, the new draft is titled "Draft - 1".
        DraftModel(context).addDraft(DraftData("Draft - 0"))
        val activity = newDraft()
        assertEquals("Draft - 1", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        fillCustom(activity)

        // No save step is taken, yet the main list already shows the draft at index 1, so editing
        // stores it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.drafts)
        assertEquals("Draft - 1", texts(list)[1].substringBefore("    "))
        list.getChildAt(1).performClick()
        // The list click starts the editor for a result; the test launches that same intent to
        // reopen the draft.
        val reopened = Robolectric.buildActivity(AddDraftActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        assertEquals("Draft - 1", reopened.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertTrue(reopened.findViewById<RadioButton>(R.id.custom).isChecked)
        val rcr = rows(reopened)[1]
        assertEquals("7.50", rcr.findViewById<TextView>(R.id.product_hours_value).text.toString())
        // Rows without custom hours show the default 11 hours as "11.00".
        assertEquals("11.00", rows(reopened)[2].findViewById<TextView>(R.id.product_hours_value).text.toString())
        assertEquals("232.506", rows(reopened)[0].findViewById<TextView>(R.id.final_value_text).text.toString())
        // Amounts read back formatted differently: the initial value appears as "10.0", the final
        // value as typed, "232.506".
        assertEquals("10.0", rcr.findViewById<TextView>(R.id.initial_value_text).text.toString())

        // a shared hours choice is kept the same way
        reopened.findViewById<RadioButton>(R.id.hour13).performClick()
        // Choosing the shared 13-hour option stores 13.0 hours for RCR at once.
        assertEquals(13.0, DraftModel(context).getAt(1).rcr.hours, 0.0)
        val again = Robolectric.buildActivity(AddDraftActivity::class.java, Intent()
            .putExtra(DRAFT_TYPE_EXTRA, DRAFT_EDIT_TYPE).putExtra(DRAFT_INDEX_EXTRA, 1)).setup().get()
        assertTrue(again.findViewById<RadioButton>(R.id.hour13).isChecked)
    }

    @Test
    fun calculateWithCustomHoursSavesAnOperationResult() {
        val activity = newDraft()
        fillCustom(activity)
        // Calculating succeeds, shows the success toast, sets RESULT_OK and finishes the editor.
        calculate(activity)
        assertEquals(activity.getString(R.string.save_results_success), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        val shown = Robolectric.buildActivity(ShowTotalizerCalculation::class.java, Intent().putExtra(TOTALIZER_INDEX_EXTRA, 0)).setup().get()
        val rcr = shown.findViewById<ViewGroup>(R.id.show_totalizer).getChildAt(2) as ViewGroup
        assertEquals("RCR", rcr.findViewById<TextView>(R.id.product_name).text.toString())
        // 1.333 equals (20 - 10) / 7.5 to three places, with 7.5 the custom RCR hours.
        assertEquals("1.333", rcr.findViewById<TextView>(R.id.average_text).text.toString())
        rcr.findViewById<View>(R.id.product_name).performClick()
        // Hours are checked only after clicking the product name.
        assertEquals("7.50", rcr.findViewById<TextView>(R.id.hours_text).text.toString())
    }

    @Test
    fun invalidValuesAreRefusedWithTheirToasts() {
        val activity = newDraft()
        // Equal crude start and end values are refused with the crude toast, and the screen stays
        // open.
        enter(rows(activity)[0], R.id.initial_value, "100"); enter(rows(activity)[0], R.id.final_value, "100")
        calculate(activity)
        assertEquals(activity.getString(R.string.invalid_crude_values), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        enter(rows(activity)[0], R.id.final_value, "232.506")
        // A row with only an initial value is refused, while fully empty rows are accepted, as the
        // final calculation shows; nothing is saved until it passes.
        enter(rows(activity)[3], R.id.initial_value, "10")
        calculate(activity)
        assertEquals(activity.getString(R.string.invalid_product_values), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(0, TotalizerModel(context).totalCount())
        enter(rows(activity)[3], R.id.final_value, "20")
        calculate(activity)
        // Without custom hours, the saved gasoil hours are the default 11.0.
        assertEquals(11.0, TotalizerModel(context).get(0).hours.gasoil, 0.0)
    }

    @Test
    fun draftModelAddsUpdatesAndRemoves() {
        val model = DraftModel(context)
        // addDraft returns each new draft's index.
        assertEquals(0, model.addDraft(DraftData("a")))
        assertEquals(1, model.addDraft(DraftData("b")))
        assertEquals(2, model.addDraft(DraftData("c")))
        model.updateDraftAt(1, DraftData("b").apply { kerosene.finalVal = 5.5 })
        assertEquals(5.5, DraftModel(context).getAt(1).kerosene.finalVal, 0.0)
        // Removing index 0 shifts the rest down; removing index 5, past the end, changes nothing.
        model.removeDraftAt(0)
        assertEquals(listOf("b", "c"), (0 until model.size()).map { DraftModel(context).getAt(it).name })
        model.removeDraftAt(5)
        assertEquals(2, DraftModel(context).size())
    }

    @Test
    fun aStoreWithUnreadableDataStartsEmpty() {
        // Writes text that is not valid JSON under the sheet name and key the model reads; the
        // model then starts empty and numbers from 0.
        PrivateStorageSheet(context, "com.totalizer.DRAFT_DATA").put(DRAFTS_DATA_KEY, "{not json")
        assertEquals(0, DraftModel(context).size())
        assertEquals(0, DraftModel(context).addDraft(DraftData("a")))
    }

    @Test
    fun draftDataRoundTripsThroughJson() {
        val draft = DraftData("Draft - 3").apply {
            date = 42L
            crude.initial = 1.5; light.finalVal = 9.25; heavy.hours = 7.5
        }
        val back = DraftData(JSONObject(draft.toJson().toString()))
        assertEquals("Draft - 3", back.name)
        assertEquals(42L, back.date)
        // asArray lists the six products in this fixed order.
        assertEquals(listOf("Crude", "RCR", "Kerosene", "Gasoil", "Heavy Naphtha", "Light Naphtha"), back.asArray().map { it.name })
        assertEquals(1.5, back.crude.initial, 0.0)
        assertEquals(9.25, back.light.finalVal, 0.0)
        assertEquals(7.5, back.heavy.hours, 0.0)
        // RCR hours were never set, so they come back as the default 11.0.
        assertEquals(11.0, back.rcr.hours, 0.0)
    }
}
