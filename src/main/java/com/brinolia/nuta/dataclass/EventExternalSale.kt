package com.brinolia.nuta.dataclass

// event carrying an external sale with its state and position
data class EventExternalSale (
    var externalSale: ExternalSale? = null,
    var state: Int? = null,
    var pos: Int? = null,
){
    companion object{
        val STATE_REQ_PROCREED = 0
        /**
         * INIT is -1, so it never matches the request state 0 or the success state 1.
         */
        val INIT = -1
        val STATE_SUCCESS = 1
    }
}
