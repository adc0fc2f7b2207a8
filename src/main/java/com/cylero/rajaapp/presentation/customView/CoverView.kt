/*
 * Turns an image view like a record with an endlessly repeating property animation on its
 * rotation. One Callbacks listener is told each time the turn is stopped. Callers set the
 * callbacks, then pair start() with stop().
 */
package com.cylero.rajaapp.presentation.customView

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * The player's cover: start() turns it like a record, stop() ends the turn and then calls
 * Callbacks.onStopAnimation().
 */
class CoverView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    interface Callbacks {
        fun onStopAnimation()
    }

    private var callbacks: Callbacks? = null

    /**
     * A full 360-degree turn takes 10000 ms at a constant speed and repeats until cancelled.
     */
    private val rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 10000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun start() {
        rotation.start()
    }

    fun stop() {
        // Cancel leaves the view at whatever angle it had reached.
        rotation.cancel()
        // The listener runs on every stop, even when no turn was running.
        callbacks?.onStopAnimation()
    }
}
