/*
 * Robolectric tests for MainActivity. Each test first stores results through TotalizerModel and
 * drafts through DraftModel, then starts the activity. It reads the two RecyclerViews, clicks
 * buttons and rows, and checks the intents the shadow activity records. The top-level helpers
 * saveResult, idle and texts are declared here and also used by the other test classes in this
 * package.
 */
package com.altedor.totalizer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.altedor.kt.tools.AppSettingsData
import com.altedor.totalizer.TotalizerCalculator.ProductionHours
import com.altedor.totalizer.TotalizerCalculator.TotalizerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Saves a result: crude 100 to 232.506 over the given hours, each product 10 to 20. */
fun saveResult(hours: ProductionHours = ProductionHours(2.0), time: Long = 1736064000000L) {
    // Each call opens a fresh TotalizerModel on the application, and the entry lands in the shared
    // storage, so any later model sees it. Crude runs from 100 to 232.506, a total of 132.506,
    // which over the default 2 hours averages 66.253. Each product runs from 10 to 20, a total of
    // 10.
    TotalizerModel(RuntimeEnvironment.getApplication()).put(
        TotalizerModel.TotalizerModelData(hours, TotalizerData(100.0, 10.0, 10.0, 10.0, 10.0, 10.0),
            TotalizerData(232.506, 20.0, 20.0, 20.0, 20.0, 20.0), time))
}

/**
 * Tests call this after a click that opens a dialog, so tasks queued on the main looper run before
 * ShadowDialog.getLatestDialog is asked for it.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * A RecyclerView attaches row views only during layout. Without the measure and layout calls,
 * childCount would be 0 and the list would come back empty. Every row is cast to TextView, so a
 * row of any other view type throws ClassCastException.
 */
fun texts(list: RecyclerView): List<String> {
    // The 1000 by 5000 pixel layout leaves room for every row these tests store. Measure spec 0 is
    // unspecified mode with size 0.
    list.measure(0, 0); list.layout(0, 0, 1000, 5000)
    return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs create, start, resume and visible, so the lists are already filled from storage
     * when the activity is returned.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun listsTheStoredResultsAndDrafts() {
        saveResult(time = 1736064000000L) // 5 Jan 2025, 11:00 in Iraq
        saveResult(ProductionHours(11.0), 1767600000000L) // 5 Jan 2026
        DraftModel(RuntimeEnvironment.getApplication()).addDraft(DraftData("Draft - 0").apply { date = 1736064000000L })
        val activity = start()
        // Each row shows a date, four spaces, then the hours to two decimals. The result saved
        // second, which also has the later time, comes first.
        assertEquals(listOf("5 Jan 2026    11.00 hours", "5 Jan 2025    2.00 hours"), texts(activity.findViewById(R.id.results)))
        assertEquals(listOf("Draft - 0    5 Jan 2025"), texts(activity.findViewById(R.id.drafts)))
        assertEquals("Totalizer", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertNull(activity.findViewById<View>(R.id.icon))
    }

    @Test
    fun eachButtonAndTapStartsItsScreen() {
        // Two of each kind are stored so that a row at index 1 exists, and its index can be told
        // apart from the -1 default used below.
        saveResult(); saveResult()
        DraftModel(RuntimeEnvironment.getApplication()).addDraft(DraftData("Draft - 0"))
        DraftModel(RuntimeEnvironment.getApplication()).addDraft(DraftData("Draft - 1"))
        val activity = start()
        val shadow = shadowOf(activity)
        activity.findViewById<View>(R.id.new_simple).performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue, so each check
        // reads the next start in click order.
        assertEquals(AddTotalizerActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.about).performClick()
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.new_draft).performClick()
        // The new-draft button starts for a result, so it is read from the for-result queue rather
        // than from nextStartedActivity.
        shadow.nextStartedActivityForResult.let {
            assertEquals(DRAFT_ACTIVITY_REQUEST_CODE, it.requestCode)
            assertEquals(AddDraftActivity::class.java.name, it.intent.component!!.className)
            assertEquals(DRAFT_NEW_TYPE, it.intent.getIntExtra(DRAFT_TYPE_EXTRA, 0))
        }

        val drafts = activity.findViewById<RecyclerView>(R.id.drafts)
        // texts() lays the list out first. Without it, getChildAt(1) would return null.
        texts(drafts); drafts.getChildAt(1).performClick()
        shadow.nextStartedActivityForResult.let {
            assertEquals(DRAFT_ACTIVITY_REQUEST_CODE, it.requestCode)
            assertEquals(DRAFT_EDIT_TYPE, it.intent.getIntExtra(DRAFT_TYPE_EXTRA, 0))
            assertEquals(1, it.intent.getIntExtra(DRAFT_INDEX_EXTRA, -1))
        }

        val results = activity.findViewById<RecyclerView>(R.id.results)
        // A result row uses a plain start, not a start for result, and passes the tapped row's
        // position as the index extra.
        texts(results); results.getChildAt(1).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(ShowTotalizerCalculation::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra(TOTALIZER_INDEX_EXTRA, -1))
        }
    }

    @Test
    fun theCrudeDialogRefusesBadValuesAndStartsTheOperationMethod() {
        val activity = start()
        activity.findViewById<View>(R.id.new_operation).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val error = dialog.findViewById<TextView>(R.id.error_text)
        dialog.findViewById<EditText>(R.id.initial_value).setText("500")
        dialog.findViewById<EditText>(R.id.final_value).setText("400")
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("* final less than initial", error.text.toString())
        dialog.findViewById<EditText>(R.id.final_value).setText("a lot")
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("* numbers only", error.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        // NumberPicker.setValue does not call the change listener, so the test fires the listener
        // by hand to let the dialog see the new hour.
        val hours = dialog.findViewById<android.widget.NumberPicker>(R.id.hours_picker)
        hours.value = 11
        shadowOf(hours).onValueChangeListener.onValueChange(hours, 0, 11)
        dialog.findViewById<EditText>(R.id.final_value).setText("632.5")
        dialog.findViewById<View>(R.id.ok).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AddOperationTotalizerActivity::class.java.name, intent.component!!.className)
        // The extra comes out as 11 hours and 1 minute, about 11.0167, so the minute picker holds
        // 1 even though no minute was picked.
        assertEquals(11 + 1 / 60.0, intent.getDoubleExtra(TOTALIZER_PRODUCTION_HOURS, 0.0), 1e-9)
        assertEquals(500.0, intent.getDoubleExtra("initial_crude", 0.0), 0.0)
        assertEquals(632.5, intent.getDoubleExtra("final_crude", 0.0), 0.0)
        // An accepted OK both starts the operation screen and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSavedDraftOpensItsResult() {
        val activity = start()
        activity.findViewById<View>(R.id.new_draft).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Emptying the queue drops the draft screen's own start, so the null check below sees only
        // what the cancelled result starts.
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Only RESULT_OK opens a result. It opens index 0, the newest stored result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShowTotalizerCalculation::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra(TOTALIZER_INDEX_EXTRA, -1))
    }

    @Test
    fun aLongPressRemovesADraft() {
        val drafts = DraftModel(RuntimeEnvironment.getApplication())
        drafts.addDraft(DraftData("Draft - 0")); drafts.addDraft(DraftData("Draft - 1"))
        val list = start().findViewById<RecyclerView>(R.id.drafts)
        // A long press on the first row removes that draft from the list and from storage, and the
        // remaining draft moves to index 0. The check uses startsWith because each row also
        // carries a date.
        texts(list); list.getChildAt(0).performLongClick()
        assertEquals(1, texts(list).size)
        assertTrue(texts(list)[0].startsWith("Draft - 1"))
        assertEquals("Draft - 1", DraftModel(RuntimeEnvironment.getApplication()).getAt(0).name)
    }

    @Test
    fun theSwitchTurnsOnTheDarkTheme() {
        val activity = start()
        assertTrue(isLight(activity))
        val switch = (activity.findViewById<android.view.ViewGroup>(R.id.dark_mode)).getChildAt(1)
        switch.performClick()
        assertTrue(AppSettingsData(activity).isDarkThemeEnabled)
        val again = start()
        assertFalse(isLight(again))
        assertTrue(again.findViewById<View>(R.id.toolbar).background != null)
        (again.findViewById<android.view.ViewGroup>(R.id.dark_mode)).getChildAt(1).performClick()
        assertFalse(AppSettingsData(activity).isDarkThemeEnabled)
    }

    /**
     * Reads appcompat's isLightTheme attribute from the activity theme, and falls back to false
     * when the theme does not define it.
     */
    private fun isLight(activity: Activity): Boolean =
        activity.theme.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme)).getBoolean(0, false)
}
