package com.cylero.rajaapp.presentation.customView

import android.transition.Transition

/**
 * A transition listener whose methods do nothing, so a caller overrides only the one it needs.
 */
open class TransitionAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    /**
     * Empty, so a subclass that skips this override sees nothing happen at transition end.
     */
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
