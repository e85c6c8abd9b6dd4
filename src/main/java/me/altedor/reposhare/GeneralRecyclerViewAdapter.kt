/*
 * Shows the items of any indexed DataSource in a RecyclerView, inflating each row from one layout
 * resource and passing the binding work to a caller lambda, whose receiver bundles the adapter,
 * the row view, the item and its position.
 */
package me.altedor.reposhare

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class GeneralRecyclerViewAdapter<T : View, V>(val data: DataSource<V>, val res: Int, val inflater: LayoutInflater, val onBind: OnBindElement.() -> Unit):
    RecyclerView.Adapter<GeneralRecyclerViewAdapter<T, V>.GeneralViewHolder>() {

    constructor(context: Context, data: DataSource<V>, res: Int, onBind: OnBindElement.() -> Unit):
        this(data, res, LayoutInflater.from(context), onBind)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder {
        val view = inflater.inflate(res, parent, false)
        // The cast to the erased type T is not checked here, so a layout root that is not a T
        // fails only where the view is later used as T.
        @Suppress("UNCHECKED_CAST") return GeneralViewHolder(view as T)
    }

    override fun onBindViewHolder(holder: GeneralViewHolder, position: Int) {
        // The item is read from data at bind time, and a fresh receiver is built for every bind.
        OnBindElement(this, holder.view, data[position], position).onBind()
    }

    /**
     * The count is read from data on each call.
     */
    override fun getItemCount(): Int = data.size()

    inner class GeneralViewHolder(val view: T): RecyclerView.ViewHolder(view) { }
    inner class OnBindElement(val adapter: GeneralRecyclerViewAdapter<T, V>, val view: T, val item: V, val position: Int)
    interface DataSource<V> { operator fun get(position: Int): V; fun size(): Int }
}
