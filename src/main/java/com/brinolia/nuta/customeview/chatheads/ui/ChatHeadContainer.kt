package com.brinolia.nuta.customeview.chatheads.ui

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import java.io.Serializable

/**
 * Floating "chat head" holder of the home screen: keeps the chat heads by key, shows each one with
 * the adapter's drawable and reports taps, additions and arrangement changes to its listeners.
 */
class ChatHeadContainer<T : Serializable> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnItemSelectedListener<T> {
        /** Returns true when the tap was handled. */
        fun onChatHeadSelected(key: T, chatHead: ChatHead<*>): Boolean
        fun onChatHeadRollOver(key: T, chatHead: ChatHead<*>)
        fun onChatHeadRollOut(key: T, chatHead: ChatHead<*>)
    }

    var viewAdapter: ChatHeadViewAdapter<T>? = null
        private set
    private var itemSelectedListener: OnItemSelectedListener<T>? = null
    private var listener: ChatHeadListener<T>? = null
    val chatHeads = ArrayList<ChatHead<T>>()
    var arrangement: ChatHeadArrangement? = null
        private set

    fun setViewAdapter(adapter: ChatHeadViewAdapter<T>) {
        viewAdapter = adapter
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener<T>) {
        itemSelectedListener = listener
    }

    fun setListener(listener: ChatHeadListener<T>) {
        this.listener = listener
    }

    /**
     * Adds (or returns the existing) chat head for key; the label and the counter are the views
     * that show its text and its number.
     */
    fun addChatHead(key: T, isSticky: Boolean, animated: Boolean, label: ChatHeadLabel?, counter: ChatCounter?): ChatHead<T> {
        chatHeads.firstOrNull { it.key == key }?.let { return it }
        val chatHead = ChatHead(context, key, isSticky, label, counter)
        viewAdapter?.getChatHeadDrawable(key)?.let { chatHead.setImageDrawable(it) }
        chatHead.setOnClickListener { selectChatHead(chatHead) }
        addView(chatHead, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        chatHeads.add(chatHead)
        listener?.onChatHeadAdded(key)
        if (animated) bounce(chatHead)
        return chatHead
    }

    fun selectChatHead(chatHead: ChatHead<T>): Boolean =
        itemSelectedListener?.onChatHeadSelected(chatHead.key, chatHead) ?: false

    fun setArrangement(arrangement: Class<out ChatHeadArrangement>, extras: Bundle?) {
        val newArrangement = arrangement.newInstance()
        newArrangement.extras = extras
        val old = this.arrangement
        this.arrangement = newArrangement
        if (old != null) listener?.onChatHeadArrangementChanged(old, newArrangement)
    }

    /** Bounces the first (hero) chat head to draw the eye to a new pending order. */
    fun animatedBounceHero() {
        chatHeads.firstOrNull()?.let { bounce(it) }
    }

    private fun bounce(chatHead: ChatHead<T>) {
        listener?.onChatHeadAnimateStart(chatHead)
        chatHead.animate().cancel()
        chatHead.scaleX = 0.8f
        chatHead.scaleY = 0.8f
        chatHead.animate().scaleX(1f).scaleY(1f).setDuration(300)
            .withEndAction { listener?.onChatHeadAnimateEnd(chatHead) }
            .start()
    }
}
