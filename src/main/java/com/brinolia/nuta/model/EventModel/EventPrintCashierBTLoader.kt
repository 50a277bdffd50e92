/*
 * Event carrying whether the cashier print loader shows, whether printing succeeded, and the last
 * sale number.
 */
package com.brinolia.nuta.model.EventModel

data class EventPrintCashierBTLoader(
    val isShows: Boolean,
    val isSuccess: Boolean,
    val lastSaleNumber: String
)
