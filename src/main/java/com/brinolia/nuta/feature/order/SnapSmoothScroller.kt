/*
 * Smooth scroller that applies one caller-given snap mode to both axes, so targets align the same
 * way vertically and horizontally.
 */
package com.brinolia.nuta.feature.order

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

class SnapSmoothScroller(
    private val snapMode: Int,
    context: Context
) :
    LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int {
        return snapMode
    }

    override fun getHorizontalSnapPreference(): Int {
        return snapMode
    }

}
