package com.dalronor.core.animation

import android.animation.ValueAnimator
import android.view.View

/**
 * Pulses the views' alpha with the animator's Float values while loading. The animator is set up
 * by the caller (values, duration, repeat) and may be handed on to a later LoadingAnimation, so
 * stopping removes this one's listener.
 */
class LoadingAnimation(
    private val animatedViews: List<View>,
    private val animator: ValueAnimator
) {

    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val alpha = animation.animatedValue as Float
        animatedViews.forEach { it.alpha = alpha }
    }

    private var isRunning = false

    fun start(isLoading: Boolean) {
        if (isLoading == isRunning) {
            return
        }
        isRunning = isLoading
        if (isLoading) {
            animator.addUpdateListener(updateListener)
            animator.start()
        } else {
            animator.removeUpdateListener(updateListener)
            animator.cancel()
            animatedViews.forEach { it.alpha = 1f }
        }
    }
}
