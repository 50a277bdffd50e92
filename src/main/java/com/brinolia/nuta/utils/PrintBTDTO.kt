package com.brinolia.nuta.utils

/**
 * Holds one printer's address and socket; reInitSuccessfully starts false.
 */
class PrintBTDTO {
    var macAddress = ""
    var customPrinterSocket: CustomPrinterSocket? = null
    //untuk mengecek wether success or no reinitSocket
    var reInitSuccessfully = false
}
