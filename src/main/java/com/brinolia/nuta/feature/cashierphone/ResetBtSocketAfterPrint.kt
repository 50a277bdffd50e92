package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.utils.PrintExecutionUtils

// Reset socket Bluetooth setelah cetak selesai.
internal fun resetBtSocketAfterPrint() {
    // The socket is reset after every print, so the next print does not start from this one's
    // socket state.
    PrintExecutionUtils.resetBTSocket()
}
