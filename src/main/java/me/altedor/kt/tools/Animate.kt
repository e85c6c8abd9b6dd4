/*
 * Runs a short ViewPropertyAnimator animation on one view, either a scale or a horizontal
 * translation. Each secondary constructor stores the work in the animation lambda and runs it at
 * once when startAnimation is true. start runs it later and returns this, so calls can be chained.
 * For a translation, the TransX object is kept in obj and can be fetched with to.
 */
package me.altedor.kt.tools

import android.view.View

class Animate(private val view: View, private val time: Long = 200, private var startAnimation: Boolean = true): Any() {
    // animation method or anything else
    private var animation : () -> Unit = fun() = Unit
    private var obj : Any = Any()

    constructor(type: AnimateType, view: View, time: Long = 200, startAnimation: Boolean = true) : this(view, time, startAnimation) {
        animation = fun() {
            if(!this.startAnimation) throw IllegalStateException()

            when(type) {
                // scaleOut grows the view from zero to full size, while scaleIn shrinks it from
                // full size to zero, each over time milliseconds.
                AnimateType.scaleOut -> {
                    ScaleOut()
                }

                AnimateType.scaleIn -> {
                    ScaleIn()
                }
            }
        }

        // Runs at once unless startAnimation is false; start() runs it later.
        if(startAnimation) animation()
    }

    constructor(view: View, time: Long = 200, startAnimation: Boolean = true, translationX: Float = 0f, reflect: Boolean = false) : this(view, time, startAnimation) {
        obj = TransX(translationX, reflect)
        animation = (obj as TransX)::animate // ==> obj.animate

        if(startAnimation) animation()
    }

    fun start() : Animate {
        startAnimation = true
        animation()

        return this
    }

    /**
     * This is an unchecked cast of obj, which holds a TransX only after the translation
     * constructor.
     */
    fun <T> to() : T = obj as T

    private inner class ScaleIn() {

        init {
            view.scaleX = 1f
            view.scaleY = 1f

            val animate = view.animate().scaleY(0f).scaleX(0f)
            animate.duration = time
            animate.start()

        }

    }

    private inner class ScaleOut() {

        init {
            view.scaleX = 0f
            view.scaleY = 0f

            val animate = view.animate().scaleY(1f).scaleX(1f)
            animate.duration = time
            animate.start()

        }

    }

     inner class TransX(val x: Float,val reflect: Boolean) {
        private var state = true

         fun start(): TransX = this@Animate.start().to()
         fun state() : Boolean = !state

        fun animate() {
            val animate = view.animate()

            // With reflect on, calls alternate between x and -x; for example, x = 50 gives 50,
            // -50, 50. Without reflect, every call moves to x. state() reports true right after a
            // move to x.
            val x = if(reflect == true) {
                 if(state == true) {
                     state = false
                     x
                 } else {
                     state = true
                     x * -1
                 }
            } else {
                x
            }

            animate.translationX(x)
            animate.duration = time
            animate.start()
        }


    }
}
