/*
 * A Robolectric test checking that the about screen shows the package's version name in its
 * version text.
 */
package com.altedor.totalizer

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun aboutShowsTheVersionOfThePackage() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("Version 1.9", activity.findViewById<TextView>(R.id.version).text.toString())
    }
}
