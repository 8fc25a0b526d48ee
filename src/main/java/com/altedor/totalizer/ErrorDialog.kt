/*
 * Builds an error dialog from the error_dialog layout through DialogHelper3, filling in the title
 * and message and making cancel dismiss it. The dialog opens on construction unless show is false;
 * show and hide pass through to the helper later.
 */
package com.altedor.totalizer

import android.content.Context
import android.view.View
import android.widget.TextView

import com.altedor.kt.tools.DialogHelper3

class ErrorDialog(context: Context, title: String, message: String, show: Boolean = true) {
    private val dialog = DialogHelper3(context, R.layout.error_dialog) { view, alertDialog ->
        view.findViewById<TextView>(R.id.dialog_title).text = title
        view.findViewById<TextView>(R.id.message).text = message
        view.findViewById<View>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }
    }
    init {
        if (show) dialog.show()
    }

    fun show() {
        dialog.show()
    }
    fun hide() {
        dialog.hide()
    }
}
