/*
 * Builds an AlertDialog around the given view and hands it to onAction, which decides whether to
 * show it; the helper never shows it itself.
 */
package com.altedor.kt.tools

import android.app.AlertDialog
import android.content.Context
import android.view.View

class DialogHelper(
    context: Context,
    view: View,
    onAction: (AlertDialog) -> Unit
) {
    private var dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        dialog = builder.create()
        onAction.invoke(dialog)
    }
}
