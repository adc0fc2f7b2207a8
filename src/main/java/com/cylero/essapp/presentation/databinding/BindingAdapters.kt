/*
 * Declares data-binding helpers: the conversion lets layouts bind a Boolean where an Int
 * visibility is expected.
 */
package com.cylero.essapp.presentation.databinding

import android.view.View
import android.widget.ImageView

import androidx.databinding.BindingAdapter
import androidx.databinding.BindingConversion

@BindingAdapter("imageUrl")
fun loadImage(imageView: ImageView, url:String){
}


@BindingConversion
fun setVisibility(state : Boolean): Int {
    return if(state) View.VISIBLE
    else View.GONE
}
