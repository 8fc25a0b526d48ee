/*
 * Tests the shared UI and storage helpers under Robolectric: storage sheets, PropertiesHelper,
 * AppSettingsData, IQDate, the dialog helpers, NotificationHelper, Animate, SwitchButton, Swap,
 * GeneralRecyclerViewAdapter and ToolbarHelper. Storage tests write through one instance and read
 * through a fresh one, so only state that persisted passes. UI tests run on a SettingsActivity
 * built through setup(), so views have a window, and they idle the main looper where posted work
 * must finish before checking.
 */
package com.altedor.kt.tools

import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.altedor.reposhare.GeneralRecyclerViewAdapter
import com.altedor.totalizer.ErrorDialog
import com.altedor.totalizer.R
import com.altedor.totalizer.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.ParseException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolsLibraryTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * setup() drives the activity through create, start and resume, so dialogs and the toolbar
     * have a live window.
     */
    private fun screen() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun storageSheetsKeepStringsAndSetsByName() {
        // Written through a plain StorageSheet in private mode and read back through
        // PrivateStorageSheet of the same name, so both reach one backing sheet.
        StorageSheet(context, "sheet", Context.MODE_PRIVATE).apply { put("name", "value"); put("set", setOf("a", "b")) }
        val again = PrivateStorageSheet(context, "sheet")
        assertEquals("value", again["name", "default"])
        assertEquals(setOf("a", "b"), again.getSet("set"))
        assertEquals("default", again["missing", "default"])
        // A missing set gives null from getSet, the given fallback when one is passed, and an
        // empty set from getSetOrEmpty.
        assertNull(again.getSet("missing"))
        assertEquals(setOf("x"), again.getSet("missing", setOf("x")))
        assertEquals(emptySet<String>(), again.getSetOrEmpty("missing"))
    }

    @Test
    fun propertiesHelperKeepsOnlyCommittedMaps() {
        // Values put into the map stay invisible to other helpers until commit: before it, has is
        // false and get without a default returns "".
        val map = PropertiesHelper(context, "props")["map"]
        map.put("int", 3); map.put("double", 2.5); map.put("long", 7L); map.put("float", 1.5f); map.put("text", "x")
        assertFalse(PropertiesHelper(context, "props").has("map"))
        assertEquals("", PropertiesHelper(context, "props")["map"].get("text"))
        map.commit()
        val read = PropertiesHelper(context, "props")["map"]
        assertTrue(PropertiesHelper(context, "props").has("map"))
        assertEquals(3, read.getInt("int", 0))
        assertEquals(2.5, read.getDouble("double", 0.0), 0.0)
        assertEquals(7L, read.getLong("long", 0L))
        // A float comes back as its text "1.5" through get, with no typed float reader used.
        assertEquals("1.5", read.get("float"))
        assertEquals(9, read.getInt("missing", 9))
        assertEquals("default", read.get("missing", "default"))
    }

    @Test
    fun appSettingsKeepEachFlag() {
        // Four settings are written and a fresh instance reads them back; clearing two later
        // leaves visible set, so each flag is stored on its own.
        AppSettingsData(context).apply { isDarkThemeEnabled = true; visible = true; isNotificationsDisabled = true; windowAdsCount = 4 }
        val read = AppSettingsData(context)
        assertTrue(read.isDarkThemeEnabled && read.visible && read.isNotificationsDisabled)
        assertEquals(4, read.windowAdsCount)
        read.isDarkThemeEnabled = false; read.isNotificationsDisabled = false
        assertFalse(AppSettingsData(context).isDarkThemeEnabled || AppSettingsData(context).isNotificationsDisabled)
        assertTrue(AppSettingsData(context).visible)
    }

    @Test
    fun datesFormatAndParse() {
        val date = IQDate()
        val before = date.formatMinutesBeforeNow(90)
        // A text made for 90 minutes ago reads back as exactly 90 minutes, and toStandard returns
        // it unchanged because it is already in the standard form.
        assertEquals(90L, date.minutesBeforeNow(before))
        assertEquals(before, date.toStandard(before))
        // 90 × 60000 = 5,400,000 ms back from now; the parsed time must fall within the 2 seconds
        // before that, which allows for time passing between formatting and checking.
        assertTrue(date.nowCalendar().timeInMillis - 90 * 60000L - date.parse(before).timeInMillis in 0L until 2000L)
        assertEquals(120L, date.minutesBeforeNow(date.formatHoursBeforeNow(2)))
        assertEquals("5 Jan 2025", date.customCalendar(1736064000000L).simpleFormatDate())
        assertEquals("1 Jan 2025", date.customCalendar(1735678800000L).simpleFormatDate())
        // Text in this other form is refused with ParseException rather than parsed loosely.
        assertTrue(runCatching { date.parse("2025-01-05 11:00") }.exceptionOrNull() is ParseException)
    }

    @Test
    fun dialogsShowAndHide() {
        val activity = screen()
        val view = TextView(activity)
        // The lambda receives the dialog and shows it; the view counts as attached only after the
        // main looper runs its pending work.
        DialogHelper(activity, view) { it.show() }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.isAttachedToWindow)
        // The lambda gets a maker function, and what it makes becomes two.view.
        val two = DialogHelper2(activity) { make -> make(TextView(activity)) }
        two.show(); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(two.view.isShown)
        two.hide(); assertFalse(ShadowDialog.getLatestDialog().isShowing)
        var dialogSeen = false
        // The callback gets a view whose id is R.id.version and a non-null dialog before show
        // returns.
        val three = DialogHelper3(activity, R.layout.about_window) { v, d -> dialogSeen = v.id == R.id.version && d != null }
        three.show(); assertTrue(dialogSeen && ShadowDialog.getLatestDialog().isShowing)
        three.hide(); assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // ErrorDialog is already showing once constructed; it can be hidden, shown again, and
        // closed by its cancel button.
        val error = ErrorDialog(activity, "Title", "Message")
        assertEquals("Message", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
        error.hide(); assertFalse(ShadowDialog.getLatestDialog().isShowing)
        error.show(); ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun notificationsAreSentAndCancelled() {
        val system = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(system)
        // A local factory, so each call builds a helper for one notification id on the shared
        // "channel".
        fun helper(id: Int) = NotificationHelper(context, id, "channel", R.drawable.circle_border_background2, "Title $id", "Text",
            resultIntent = Intent(context, SettingsActivity::class.java), color = R.color.red, channelName = R.string.app_name, channelDescription = R.string.about)
        helper(1).sendNotification(); helper(2).sendNotification()
        val sent = manager.getNotification(1)
        assertEquals("Title 1", shadowOf(sent).contentTitle)
        assertEquals("channel", sent.channelId)
        // The channel name comes from R.string.app_name, which resolves to "Totalizer".
        assertEquals("Totalizer", system.getNotificationChannel("channel").name)
        // cancel removes only its own id; cancelAllPrevNotifications then clears every
        // notification and deletes the channel.
        helper(1).cancel()
        assertEquals(listOf("Title 2"), manager.allNotifications.map { shadowOf(it).contentTitle.toString() })
        helper(2).cancelAllPrevNotifications()
        assertEquals(0, manager.size())
        assertNull(system.getNotificationChannel("channel"))
        // The tap intent must be immutable.
        assertTrue(sent.contentIntent.isImmutable)
        val views = RemoteViews(context.packageName, R.layout.about_window)
        // RemoteViews passed as the seventh argument become the notification's contentView.
        NotificationHelper(context, 3, "channel", R.drawable.circle_border_background2, "Title 3", "Text", views,
            Intent(context, SettingsActivity::class.java), channelName = R.string.app_name, channelDescription = R.string.about).sendNotification()
        assertEquals(R.layout.about_window, manager.getNotification(3).contentView.layoutId)
    }

    /**
     * Runs a second of main-looper time so the animations can finish before their end values are
     * checked.
     */
    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun animationsAndTheSwitch() {
        val activity = screen()
        val view = View(activity)
        // scaleIn ends at scale 0 and scaleOut returns the view to 1.
        Animate(AnimateType.scaleIn, view); runAnimations()
        assertEquals(0f, view.scaleX, 0f)
        Animate(AnimateType.scaleOut, view); runAnimations()
        assertEquals(1f, view.scaleY, 0f)
        // With false as the fourth argument nothing runs until start(), so the scale stays at 1
        // until then.
        val later = Animate(AnimateType.scaleIn, view, 10, false); runAnimations()
        assertEquals(1f, view.scaleX, 0f)
        later.start(); runAnimations()
        assertEquals(0f, view.scaleX, 0f)
        // A TransX of 20 flips direction each start: first to +20 with state true, then to -20
        // with state false.
        val move = Animate(view, 10, false, 20f, true).to<Animate.TransX>()
        assertFalse(move.state())
        move.start(); runAnimations()
        assertTrue(move.state()); assertEquals(20f, view.translationX, 0f)
        move.start(); runAnimations()
        assertFalse(move.state()); assertEquals(-20f, view.translationX, 0f)

        val container = FrameLayout(activity)
        val changes = mutableListOf<Boolean>()
        // The switch inflates itself as child 0 of the container, starting off, which shows
        // circle_border_background4.
        val switch = SwitchButton(activity.layoutInflater, container, false) { changes.add(it) }
        val widget = container.getChildAt(0)
        assertEquals(R.drawable.circle_border_background4, shadowOf(widget.background).createdFromResId)
        widget.performClick()
        assertEquals(listOf(true), changes)
        assertEquals(R.drawable.circle_border_background2, shadowOf(widget.background).createdFromResId)
        // toggleState(true) records no change by itself; the next click on the inner button
        // reports false and the off background returns.
        switch.toggleState(true)
        widget.findViewById<View>(R.id.button).performClick()
        assertEquals(listOf(true, false), changes)
        assertEquals(R.drawable.circle_border_background4, shadowOf(widget.background).createdFromResId)
    }

    @Test
    fun swapShowsTheLayoutsInTurn() {
        val container = FrameLayout(context)
        // next() shows the layouts in turn and wraps around, so three calls give version,
        // final_error, version; the container never holds more than one child.
        val swap = Swap(LayoutInflater.from(context), container, arrayOf(R.layout.about_window, R.layout.error_final_value))
        val shown = mutableListOf<Int>()
        repeat(3) { swap.next { shown.add(it.id) } }
        assertEquals(listOf(R.id.version, R.id.final_error, R.id.version), shown)
        assertEquals(1, container.childCount)
        assertEquals(R.id.version, swap.find<View>(R.id.version).id)
        // A fourth argument of 1 with a single layout is rejected with IllegalStateException.
        assertTrue(runCatching { Swap(LayoutInflater.from(context), container, arrayOf(R.layout.about_window), 1) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun recyclerAdapterBindsEachItem() {
        val items = listOf("a", "b", "c")
        // Positions come from the DataSource; the binder lambda runs with the holder's view, the
        // position and the item in scope.
        val adapter = GeneralRecyclerViewAdapter<TextView, String>(context, object : GeneralRecyclerViewAdapter.DataSource<String> {
            override fun get(position: Int) = items[position]
            override fun size() = items.size
        }, R.layout.main_list_item) { view.text = "$position:$item" }
        assertEquals(3, adapter.itemCount)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        // Binding position 2 writes "2:c", so position and item come from the same index.
        adapter.onBindViewHolder(holder, 2)
        assertEquals("2:c", holder.view.text.toString())
    }

    @Test
    fun screenFrameHoldsToolbarContentAndExtra() {
        val activity = screen()
        // SettingsActivity starts with the title "About"; setToolbarTitle replaces it.
        val toolbar = ToolbarHelper(activity)
        assertEquals("About", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        activity.setToolbarTitle(R.string.app_name)
        assertEquals("Totalizer", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // setToolsView inflates the layout into toolbar_tools_container and returns the inflated
        // view.
        val tools = toolbar.setToolsView(R.layout.show_toolbar_tools)
        assertEquals(tools, activity.findViewById<ViewGroup>(R.id.toolbar_tools_container).getChildAt(0))
        activity.setContentView(R.layout.error_final_value)
        activity.setExtraView(R.layout.show_totalizer)
        // Content and extra views are added at index 1 of their containers, after the child each
        // container already holds.
        assertEquals(R.id.final_error, activity.findViewById<ViewGroup>(R.id.content).getChildAt(1).id)
        assertEquals(R.id.show_totalizer, activity.findViewById<ViewGroup>(R.id.extra).getChildAt(1).id)
        // The toolbar icon finishes the activity.
        activity.findViewById<View>(R.id.icon).performClick()
        assertTrue(activity.isFinishing)
        val other = screen()
        ToolbarHelper(other).removeIcon()
        assertNull(other.findViewById<View>(R.id.icon))
        // A second removeIcon, with the icon already gone, must not throw.
        ToolbarHelper(other).removeIcon()
    }
}
