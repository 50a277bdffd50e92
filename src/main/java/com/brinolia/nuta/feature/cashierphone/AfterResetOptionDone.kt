package com.brinolia.nuta.feature.cashierphone

// Callback kosong setelah opsi direset.
internal object AfterResetOptionDone : () -> Unit {
    /**
     * Does nothing. It is passed where a callback is required but no follow-up step is wanted.
     */
    override fun invoke() {}
}
