/*
 * Ties a RecyclerView adapter to an ObservableList so that each change to the list becomes the
 * matching adapter notification. The subclass supplies row creation and binding, and the item
 * count always reads the live list.
 */
package com.cylero.rajaapp.presentation.base

import androidx.databinding.ObservableList
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the items of an observable list and refreshes its rows whenever the list changes.
 */
abstract class ObservableRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(private val items: ObservableList<T>) :
    RecyclerView.Adapter<VH>() {

    /**
     * The callback is registered for the adapter's whole life and is never removed, so the list
     * keeps a reference to the adapter.
     */
    init {
        items.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<T>>() {
            override fun onChanged(sender: ObservableList<T>) = notifyDataSetChanged()
            override fun onItemRangeChanged(sender: ObservableList<T>, start: Int, count: Int) =
                notifyItemRangeChanged(start, count)
            override fun onItemRangeInserted(sender: ObservableList<T>, start: Int, count: Int) =
                notifyItemRangeInserted(start, count)
            // A move has no single-range notification here, so every row is redrawn.
            override fun onItemRangeMoved(sender: ObservableList<T>, from: Int, to: Int, count: Int) =
                notifyDataSetChanged()
            override fun onItemRangeRemoved(sender: ObservableList<T>, start: Int, count: Int) =
                notifyItemRangeRemoved(start, count)
        })
    }

    /**
     * The count is read straight from the list, so it matches what the notifications just
     * reported.
     */
    override fun getItemCount(): Int = items.size
}
