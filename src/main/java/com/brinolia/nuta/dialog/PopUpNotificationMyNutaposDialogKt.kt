/*
 * Converts a dp value to pixels with the system display metrics, so at density 2, 8.toPx is 16f.
 */
@file:JvmName("PopUpNotificationMyNutaposDialogKt")

package com.brinolia.nuta.dialog

import android.content.res.Resources
import android.util.TypedValue

val Number.toPx: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
