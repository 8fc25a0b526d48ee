/*
 * Persists four app settings in a PrivateStorageSheet named by APP_SETTINGS_ID, reading each once
 * at construction and writing it through on every assignment. Booleans are stored as "true" or an
 * empty string, so any other stored value reads as false.
 */
package com.altedor.kt.tools

import android.content.Context

const val APP_SETTINGS_ID = "application_general_setttings"

class AppSettingsData(val context: Context) {
    val appSettings = PrivateStorageSheet(context, APP_SETTINGS_ID)
    var isDarkThemeEnabled = appSettings.get("darkmode", "") == "true"
        set(state) {
            field = state
            appSettings.put("darkmode", if (state) "true" else "")
        }
    var visible = appSettings.get("visibile_acitivity", "") == "true"
        set(value) {
            field = value
            appSettings.put("visibile_acitivity", if (value) "true" else "")
        }
    var isNotificationsDisabled = appSettings.get("notifications_disabled", "") == "true"
        set(value) {
            field = value
            appSettings.put("notifications_disabled", if (value) "true" else "")
        }
    /**
     * Defaults to "0"; toInt throws if the stored text is not an integer.
     */
    var windowAdsCount = appSettings.get("window_ads_count", "0").toInt()
        set(value) {
            field = value
            appSettings.put("window_ads_count", "$value")
        }
}
