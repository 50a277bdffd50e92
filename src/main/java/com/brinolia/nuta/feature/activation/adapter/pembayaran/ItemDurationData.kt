/*
 * Holds a duration option's id, row view, display name and sisaMasaAktif day count.
 */
package com.brinolia.nuta.feature.activation.adapter.pembayaran

import android.view.View

data class ItemDurationData(
    val id: Int,
    val view: View,
    val pickDuration: Boolean = true,
    val name: String = "",
    val sisaMasaAktif: Int
)
