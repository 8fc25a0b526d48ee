/*
 * Picks the dark or light app theme from AppSettingsData's dark-theme flag each time the activity
 * is created.
 */
package com.altedor.kt.tools

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.altedor.totalizer.R

open class ThemableActivity : AppCompatActivity() {

    var appSettings: AppSettingsData? = null
    fun isDarkModeActivated(): Boolean {
        return appSettings?.isDarkThemeEnabled ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        appSettings = AppSettingsData(this)
        // Must precede super.onCreate so the theme applies to the views that get inflated.
        setTheme(if (isDarkModeActivated()) { R.style.AppThemeDark } else { R.style.AppTheme })
        super.onCreate(savedInstanceState)
    }

}
