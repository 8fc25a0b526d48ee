@file:JvmName("AppSettingsDataKt")

package com.altedor.kt.tools

/**
 * Sheet name for AppSettingsData; changing it points the settings at a different sheet.
 */
const val APP_SETTINGS_ID = "application_general_setttings"
