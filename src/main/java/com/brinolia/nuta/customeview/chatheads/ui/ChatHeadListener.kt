/*
 * Callbacks a ChatHeadContainer makes as heads are added, animated and rearranged.
 */
package com.brinolia.nuta.customeview.chatheads.ui

import java.io.Serializable

/** Told of the changes of a ChatHeadContainer. */
interface ChatHeadListener<T> {
    /**
     * The container calls this only when it replaces an earlier arrangement, never for the first
     * one.
     */
    fun onChatHeadArrangementChanged(oldArrangement: ChatHeadArrangement, newArrangement: ChatHeadArrangement)
    fun onChatHeadAdded(key: T)
    fun <S : Serializable> onChatHeadAnimateStart(chatHead: ChatHead<S>)
    fun <S : Serializable> onChatHeadAnimateEnd(chatHead: ChatHead<S>)
    fun onChatHeadRemoved(key: T, userTriggered: Boolean)
}
