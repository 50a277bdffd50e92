/*
 * Abstract supplier of what each key looks like inside a ChatHeadContainer.
 */
package com.brinolia.nuta.customeview.chatheads.ui

import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.io.Serializable

/** Supplies what a ChatHeadContainer shows for each key. */
abstract class ChatHeadViewAdapter<T> {
    abstract fun getFragmentManager(): FragmentManager
    abstract fun instantiateFragment(key: T, chatHead: ChatHead<out Serializable>): Fragment
    /**
     * Null leaves the new head without an image. The drawable is read only when addChatHead
     * creates a head, not when it returns an existing one.
     */
    abstract fun getChatHeadDrawable(key: T): Drawable?
    abstract fun getPointerDrawable(): Drawable?
    abstract fun getTitleView(key: T, chatHead: ChatHead<*>): View?
}
