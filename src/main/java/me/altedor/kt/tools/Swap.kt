/*
 * Cycles a container through a fixed list of layout resources. Each next() replaces the
 * container's content with a newly inflated view and wraps back to the first layout after the last
 * one.
 */
package me.altedor.kt.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Swap (private val inflater: LayoutInflater, private val container: ViewGroup , private val states: Array<Int>, private var index : Int = 0){
    init {
        // Rejects an empty state list or a starting index past the end.
        if(states.size == 0 || index >= states.size) throw IllegalStateException()
    }

    private fun swap() : View{
        if(index >= states.size) index = 0
        container.removeAllViews()
        // With three states and index 2, this inflates states[2] and sets index to 3, so the next
        // call resets index to 0.
        val view = inflater.inflate(states[index++],container,false)
        container.addView(view)
        return view
    }

    fun next(listener: (View) -> Unit){
        listener(swap())
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> find(resId :Int) : T? {
        // The cast is unchecked, so a wrong T fails where the result is used, not here.
        return container.findViewById<View>(resId) as T?
    }

    fun getContext(): Context = container.context
    fun ruOnUi(ext : () -> Unit){
        // Queues the block on the container's message queue, so it runs on the UI thread.
        container.post { ext() }
    }
}
