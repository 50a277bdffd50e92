/*
 * Event carrying whether the kitchen print loader shows, whether printing succeeded, and the last
 * sale number.
 */
package com.brinolia.nuta.model.EventModel

data class EventPrintKitchenBTLoader(
    val isShows: Boolean,
    val isSuccess: Boolean,
    val lastSaleNumber: String
)
