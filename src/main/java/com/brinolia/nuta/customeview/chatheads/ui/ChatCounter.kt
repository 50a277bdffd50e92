package com.brinolia.nuta.customeview.chatheads.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The badge with the number of pending orders on a chat head. */
class ChatCounter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
