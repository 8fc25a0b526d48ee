/*
 * Builds a toggle switch inside a container. The widget background shows on or off, an Animate on
 * the inner button moves it, and anime.state() is the value reported to the listener.
 */
package com.altedor.kt.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.altedor.totalizer.R

class SwitchButton(
    val inflater: LayoutInflater,
    container: ViewGroup,
    initialState: Boolean = false,
    onChange:(Boolean)->Unit
) {
    private var mOnChange:(Boolean) -> Unit = onChange
    private val widget = inflater.inflate(R.layout.switch_widget, container, false)
    private val button = widget.findViewById<View>(R.id.button)
    private val anime = Animate(button, 150L, false, Tools.dpToPx(15), true).to<Animate.TransX>()

    init{
        container.addView(widget)
        setOnChangeState(onChange)

        // Starting on runs the animation once, because toggleState(Boolean) compares against
        // anime.state().
        if(initialState) anime.start()
        changeBack(initialState)
    }

    private fun changeBack(state:Boolean){
        if(state)
            widget.background = ContextCompat.getDrawable(inflater.context, R.drawable.circle_border_background2)
        else
            widget.background = ContextCompat.getDrawable(inflater.context, R.drawable.circle_border_background4)
    }

    fun setOnChangeState(onChange: (Boolean) -> Unit) {
        mOnChange = onChange
        // Both the widget and the button toggle on click, so a tap on either flips the switch.
        widget.setOnClickListener { toggleState() }
        button.setOnClickListener { toggleState() }
    }

    fun toggleState() {
        anime.start()
        changeBack(anime.state())
        mOnChange(anime.state())
    }

    fun toggleState(state: Boolean) {
        // Acts only when the requested state differs, so repeated calls neither animate nor
        // notify.
        if (state != anime.state()) {
            anime.start()
            changeBack(state)
            mOnChange(state)
        }
    }


}
