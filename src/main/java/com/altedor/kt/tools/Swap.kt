/*
 * Cycles a container through a fixed list of layout ids, replacing its content with the next
 * inflated layout on each next() call.
 */
package com.altedor.kt.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Swap(private val inflater: LayoutInflater, private val container: ViewGroup, private val states: Array<Int>, private var index: Int = 0) {
        init {
            // The start index must point into a non-empty list.
            if (states.isEmpty() || index >= states.size) throw IllegalStateException()
        }

        private fun swap(): View {
            // Wraps around: with three states and index 0, successive calls inflate states 0, 1,
            // 2, then 0 again.
            if (index >= states.size) index = 0
            container.removeAllViews()
            val v = inflater.inflate(states[index++], container, false)
            container.addView(v)
            return v
        }

        fun next(listener: (View) -> Unit) {
            listener.invoke(swap())
        }

        @Suppress("UNCHECKED_CAST")
        fun <T>find(resId: Int): T = container.findViewById<View>(resId) as T

        fun runOnUi(ext: () -> Unit) { container.post{ext()} }

        fun getContext(): Context = container.context
    }
