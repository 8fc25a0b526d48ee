/*
 * Converts dp to pixels with the system display density, and reads the installed version name, or
 * "" when it has none.
 */
package com.altedor.kt.tools

import android.content.Context
import android.content.res.Resources

object Tools {
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
