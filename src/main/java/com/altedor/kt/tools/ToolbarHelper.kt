/*
 * Wires up a toolbar that is already in the activity's layout. The constructor makes the icon
 * close the activity, and the other calls remove that icon, set the title text, or add a tools
 * layout. Each call looks views up by id, so the helper must be created after setContentView.
 */
package com.altedor.kt.tools

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.altedor.totalizer.R

class ToolbarHelper(val activity: Activity) {
    init {
        activity.findViewById<View>(R.id.icon)?.let {
            it.setOnClickListener { activity.finish() }
        }
    }

    fun removeIcon() {
        if (activity.findViewById<View>(R.id.icon) != null) {
            activity.findViewById<ViewGroup>(R.id.toolbar)
                .removeView(activity.findViewById<View>(R.id.icon))
        }
    }

    fun setTitle(title: String) {
        activity.findViewById<TextView>(R.id.toolbar_title).apply {
            text = title
        }
    }

    fun setToolsView(resId: Int): View {
        val container = activity.findViewById<ViewGroup>(R.id.toolbar_tools_container)
        // With attachToRoot false, the container's layout params still apply and addView attaches
        // the view once; the caller gets it back.
        val view = LayoutInflater.from(activity).inflate(resId, container, false)
        container.addView(view)
        return view
    }
}
