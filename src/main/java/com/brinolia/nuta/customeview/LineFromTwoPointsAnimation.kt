/*
 * Animation that moves a view along a straight line by translating it by the interpolated share of
 * the start-to-finish offset.
 */
package com.brinolia.nuta.customeview

import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.Transformation

class LineFromTwoPointsAnimation(
        private val mStartX:Float,
        private val mStartY:Float,
        private val mFinishX:Float,
        private val mFinishY:Float
): Animation(){

    override fun applyTransformation(interpolatedTime:Float, t:Transformation) {
        // Only the difference counts: start (0,0), finish (100,50) at time 0.5 gives a translation
        // of (50,25).
        val dx:Float = (mFinishX-mStartX)*interpolatedTime;
        val dy:Float = (mFinishY-mStartY)*interpolatedTime;

        val matrix: Matrix = t.getMatrix();
        matrix.setTranslate(dx, dy);
    }
}
