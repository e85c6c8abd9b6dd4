/*
 * Inflates a switch widget into a container and toggles it. A click on either the widget or its
 * inner button runs the Animate object, changes the background to match the resulting state and
 * passes that state to the current callback. The on or off state is always read from anime.state()
 * and is not stored separately.
 */
package me.altedor.kt.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import me.altedor.iqnews.R

class SwitchButton(val inflater: LayoutInflater, container : ViewGroup, initialState : Boolean = false, onChange: (Boolean) -> Unit) {
    private var mOnChange = onChange
    private val widget = inflater.inflate(R.layout.switch_widget,container,false)
    private val button = widget.findViewById<View>(R.id.button)
    private val anime = Animate(button, 150L , false, dpToPx(15),true).to() as Animate.TransX


    init {
        container.addView(widget)
        setOnChangeState(onChange)
        if(initialState){
            // An initial true runs the animation once, which is the same step a toggle takes.
            anime.start()
        }
        changeBack(initialState)
    }

    private fun changeBack(state : Boolean){
        if(state){
            widget.background = ContextCompat.getDrawable(inflater.context,R.drawable.circle_border_background2)
        } else
            widget.background = ContextCompat.getDrawable(inflater.context,R.drawable.circle_border_background4)
    }
    fun setOnChangeState(onChange: (Boolean) -> Unit){
        mOnChange = onChange
        // Calling this again replaces the callback and sets both click listeners again.
        widget.setOnClickListener {
            toggleState()
        }
        button.setOnClickListener {
            toggleState()
        }

    }


    fun toggleState() {
       anime.start()
        // The background and the callback both use the state read after start().
        changeBack(anime.state())
        mOnChange.invoke(anime.state())
    }

    fun  toggleState(state:Boolean){
        // Returns early when the state is already the requested one, so the callback does not
        // fire.
        if(state == anime.state()) return
        anime.start()
        changeBack(state)
        mOnChange.invoke(state)
    }
}
