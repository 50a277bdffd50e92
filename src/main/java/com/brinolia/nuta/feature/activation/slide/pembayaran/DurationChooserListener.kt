/*
 * Turns a pick in the duration dialog into a month count on the fragment, then refreshes the
 * shopping cart from that count.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import com.brinolia.nuta.dialog.DialogChooserRelative

class DurationChooserListener(
    private val fragment: PembayaranPlaceHolderFragment,
    private val durationData: HashMap<Int, String>
) :DialogChooserRelative.InterfaceDialogChooserRelative{

    /**
     * A label such as "X    6 Bulan" yields 6; a position with no entry in the map throws at !!,
     * and non-digit text makes toInt throw.
     */
    override fun onSelected(position: Int) {
        // The month count sits between the four-space separator and " Bulan"
        fragment.duration.postValue(
            durationData[position]
                ?.substringAfter("    ")
                ?.substringBefore(" Bulan")!!.toInt()
        )
        fragment.fetchKeranjangBelanja()
    }
}
