/*
 * Implements the animation listener with empty callbacks, so attaching it does not react to any
 * animation event.
 */
package com.brinolia.nuta.feature.register

import android.view.animation.Animation

class RegisterCloudAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
