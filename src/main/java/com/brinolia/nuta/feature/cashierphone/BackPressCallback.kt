package com.brinolia.nuta.feature.cashierphone

// Callback kosong untuk aksi kembali.
internal object BackPressCallback : () -> Unit {
    /**
     * Does nothing. It is passed where a back-press callback is required.
     */
    override fun invoke() {}
}
