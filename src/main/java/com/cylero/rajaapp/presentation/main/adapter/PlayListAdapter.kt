/*
 * Renders the observable playlist as rows, each filled through a generated binding. Row button
 * presses are reported to the supplied listener by adapter position. The same list is handed to
 * the base adapter and is also read directly here.
 */
package com.cylero.rajaapp.presentation.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.ObservableArrayList

import com.cylero.rajaapp.data.entities.PlayList
import com.cylero.rajaapp.databinding.ContentListItemBinding
import com.cylero.rajaapp.presentation.base.BaseViewHolder
import com.cylero.rajaapp.presentation.base.ObservableRecyclerViewAdapter

class PlayListAdapter(var musicList: ObservableArrayList<PlayList>, var onClickListener: OnClickListener) : ObservableRecyclerViewAdapter<PlayList, BaseViewHolder<PlayList>>(musicList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PlayList> {
        val binding = ContentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<PlayList>,
        position: Int
    ) {
        val item = musicList[position]
        holder.bind(item)
    }

    interface OnClickListener {
        fun onStartMusic(position: Int)
    }

    inner class Holder(private val binding: ContentListItemBinding) :
        BaseViewHolder<PlayList>(binding.root) {

        override fun bind(item: PlayList) {
            binding.item = item
            binding.holder = this
            // The cover is read from the list at the holder's current position rather than from
            // item, so both must refer to the same row. photo is used as a drawable resource id.
            binding.cover.setImageResource(musicList[position].photo)
        }

        /**
         * Reports the position at click time, not at bind time.
         */
        fun onFabClick() {
            onClickListener.onStartMusic(position)
        }
    }


}
