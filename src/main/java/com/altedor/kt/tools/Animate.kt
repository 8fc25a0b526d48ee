/*
 * Runs a short animation of a fixed duration on one View: ScaleOut grows the view from scale 0 to
 * 1, ScaleIn shrinks it from 1 to 0, and TransX moves it horizontally. Each constructor stores its
 * work in the animation lambda and runs it at once or leaves it for start(), which returns this
 * for chaining.
 */
package com.altedor.kt.tools

import android.view.View

/**
 * Built through this constructor alone, animation stays the empty lambda, so start() shows
 * nothing.
 */
class Animate(private val view: View, private val time: Long = 200, private var startAnimation: Boolean = true) {
    private var animation: () -> Unit = {}
    /**
     * Holds the TransX made by the translation constructor; otherwise it stays a plain Object.
     */
    private var obj: Any = Object()

    constructor(
        type: AnimateType,
        view: View, time: Long = 200, startAnimation: Boolean = true):
        this(view, time, startAnimation) {
        // Runs at once only with startAnimation set; otherwise start() sets the field and runs it.
        animation = {
            if (!this.startAnimation) throw IllegalStateException()
            when (type) {
                // Constructing the inner class runs its init block, which starts the animation;
                // the object is then discarded.
                AnimateType.scaleOut -> ScaleOut()
                AnimateType.scaleIn -> ScaleIn()
            }
        }
        if (startAnimation) animation()
    }

    constructor(
        view: View,
        time: Long = 200,
        startAnimation: Boolean = true,
        translationX: Float = 0f,
        reflect: Boolean = false
    ): this(view, time, startAnimation) {
        obj = TransX(translationX, reflect)
        // Bound to this one TransX, so repeated start() calls share its direction state.
        animation = (obj as TransX)::animate

        if (startAnimation) {
            animation()
        }
    }

    fun start(): Animate {
        // Set first so that the type constructor's lambda passes its check.
        startAnimation = true
        animation()
        return this
    }

    fun <T> to(): T {
        return obj as T
    }

    private inner class ScaleOut {
        init {
            // Reset before animating, so the view always grows from nothing, even if it was
            // mid-animation.
            view.scaleX = 0.0f
            view.scaleY = 0.0f
            view.animate().scaleY(1.0f).scaleX(1.0f).apply {
                duration = time
            }.start()
        }
    }

    private inner class ScaleIn {
        init {
            view.scaleX = 1.0f
            view.scaleY = 1.0f
            view.animate().scaleY(0.0f).scaleX(0.0f).apply {
                duration = time
            }.start()
        }
    }

    inner class TransX(val x: Float, val reflect: Boolean) {
        private var state: Boolean = true
        /**
         * After reflected calls, true means the last target was +x; with reflect off it stays
         * false.
         */
        fun state(): Boolean {
            return !state
        }
        // with reflect set, every call flips the direction of the translation
        fun animate() {
            // translationX is an absolute target, so with x = 50 and reflect set the view goes to
            // 50, -50, 50.
            view.animate().translationX(if (reflect) {
                if (state) {
                    state = false;
                    x
                } else {
                    state = true;
                    -x
                }
            } else x).apply {
                duration = time
            }.start()
        }

        fun start(): TransX {
            // Runs the outer animation and hands back obj cast to TransX.
            return this@Animate.start().to()
        }
    }
}
