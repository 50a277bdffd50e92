package com.brinolia.nuta.feature.cashierphone

// Callback kosong untuk clearSale.
internal object ClearSaleCallback : () -> Unit {
    /**
     * Does nothing. It is passed where a clearSale callback is required.
     */
    override fun invoke() {}
}
