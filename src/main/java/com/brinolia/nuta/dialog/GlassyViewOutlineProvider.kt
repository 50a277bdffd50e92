/*
 * Gives a view the outline of the BlurView's background drawable, with the outline alpha forced
 * fully opaque.
 */
package com.brinolia.nuta.dialog

import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider

import eightbitlab.com.blurview.BlurView

class GlassyViewOutlineProvider(private val blurView: BlurView) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val background: Drawable = blurView.background
        background.getOutline(outline!!)
        outline.alpha = 1f
    }
}
