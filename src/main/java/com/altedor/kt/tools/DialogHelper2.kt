/*
 * Wraps an AlertDialog whose content View comes from a caller-supplied source, which receives a
 * callback that builds the dialog around that View.
 */
package com.altedor.kt.tools

import android.app.AlertDialog
import android.content.Context
import android.view.View

class DialogHelper2(context: Context, viewSource: ((View)->AlertDialog)->Unit){
    lateinit var view: View
        private set
    private lateinit var dialog: AlertDialog

    init{
        viewSource(){
            val builder = AlertDialog.Builder(context)
            builder.setView(it)
            view = it
            dialog = builder.create()
            dialog
        }
    }

    /**
     * Needs the callback to have run first, or the lateinit dialog throws on access.
     */
    fun hide(){
        dialog.dismiss()
    }

    fun show(){
        dialog.show()
    }

}
