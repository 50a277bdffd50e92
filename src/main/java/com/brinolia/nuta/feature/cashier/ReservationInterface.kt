/*
 * Callback that receives the reservation date, time and switch state from ReservationDialog.
 */
package com.brinolia.nuta.feature.cashier

interface ReservationInterface {
    fun setDateTime(dateReservation: String, timeReservation: String, isReservation: Boolean)
}
