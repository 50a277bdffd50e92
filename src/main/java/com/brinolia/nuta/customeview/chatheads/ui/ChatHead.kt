package com.brinolia.nuta.customeview.chatheads.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import java.io.Serializable

/** One floating head of a ChatHeadContainer, known by its key. */
@SuppressLint("ViewConstructor")
class ChatHead<T : Serializable>(
    context: Context,
    val key: T,
    val isSticky: Boolean,
    val label: ChatHeadLabel? = null,
    val counter: ChatCounter? = null
) : AppCompatImageView(context)
