/*
 * Inflates a layout resource, wraps it in an AlertDialog, and lets an optional onInit callback
 * configure both before show and hide are used.
 */
package com.altedor.kt.tools

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

class DialogHelper3(context: Context, resId: Int, onInit:((View, AlertDialog)->Unit)? = null) {
    val view: View
    private val dialog: AlertDialog

    init {
        view = LayoutInflater.from(context).inflate(resId, null)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        dialog = builder.create()
        // Runs once, before the dialog can be shown.
        onInit?.invoke(view, dialog)
    }

    fun hide() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }

}
