/*
 * Activity base that inflates a dark or light scrollable frame and redirects setContentView so
 * subclass layouts are added into the frame's content container instead of replacing the whole
 * window.
 */
package com.altedor.kt.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.altedor.totalizer.R

open class ChildScrollableActivity : ThemableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass directly because the override below needs R.id.content, which
        // exists only after this frame is set.
        super.setContentView(if (isDarkModeActivated()) R.layout.child_window_scrollable_layout_dark else R.layout.child_window_scrollable_layout)
    }

    /**
     * Adds rather than replaces, so each call stacks another layout, and it works only after
     * onCreate has set the frame.
     */
    override fun setContentView(layoutResID: Int) {
        findViewById<ViewGroup>(R.id.content).let {
            it.addView(LayoutInflater.from(applicationContext).inflate(layoutResID, it, false))

        }
    }

    /**
     * Same as setContentView but targets the frame's extra container.
     */
    fun setExtraView(layoutResID: Int) {
        findViewById<ViewGroup>(R.id.extra).let {
            it.addView(LayoutInflater.from(applicationContext).inflate(layoutResID, it, false))

        }
    }

    fun scrollView() = findViewById<ScrollView>(R.id.scroll_view_child_scrollable)

    override fun onResume() {
        super.onResume()
        // A new ToolbarHelper is built on every resume.
        ToolbarHelper(this)
    }

    fun setToolbarTitle(title: Int) {
        findViewById<TextView>(R.id.toolbar_title).setText(title)
    }
}
