package com.brinolia.nuta.feature.cashier

/**
 * Published on the bus when a sale was saved from a notification, so the cashier can leave that
 * sale if it is the one on screen.
 */
class SavedNotifEventSave(val transactionID: Int, val deviceNo: Int)
