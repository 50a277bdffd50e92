package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The cashier's left-side panel (fragment_two_side's lyLeftSide), a plain vertical LinearLayout. */
open class BaseCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
