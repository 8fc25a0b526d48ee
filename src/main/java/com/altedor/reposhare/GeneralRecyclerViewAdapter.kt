/*
 * Generic RecyclerView adapter that inflates one layout resource per row and leaves binding to a
 * lambda supplied by the caller. A DataSource gives both the row count and the item at each
 * position, and both are read on demand. On each bind, the lambda runs with an OnBindElement
 * receiver that holds the row view typed as T, the item and its position.
 */
package com.altedor.reposhare

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Template for RecyclerView Instance
 * onBind is called with instance of type View and item for binding with view
 *
 */
open class GeneralRecyclerViewAdapter<T: View, V>(
    val data: DataSource<V>,
    val res: Int,
    val inflater: LayoutInflater,
    val onBind: GeneralRecyclerViewAdapter<T, V>.OnBindElement.() -> Unit
) : RecyclerView.Adapter<GeneralRecyclerViewAdapter<T,V>.GeneralViewHolder>() {

    interface DataSource<V> {
        fun get(position: Int): V
        fun size(): Int
    }
    constructor(context: Context, data: DataSource<V>, res: Int, onBind: GeneralRecyclerViewAdapter<T, V>.OnBindElement.() -> Unit): this(data, res, LayoutInflater.from(context), onBind)
    inner class GeneralViewHolder(val view: T) : RecyclerView.ViewHolder(view)
    inner class OnBindElement(val view: T, val item: V, val position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder {
        // The cast to T is unchecked, so the root view of res must really be a T for the bind
        // lambda to use it as one.
        return GeneralViewHolder(inflater.inflate(res, parent, false) as T)
    }

    override fun onBindViewHolder(holder: GeneralViewHolder, position: Int) {
        onBind(OnBindElement(holder.view, data.get(position), position))
    }

    override fun getItemCount(): Int {
        return data.size()
    }
}
