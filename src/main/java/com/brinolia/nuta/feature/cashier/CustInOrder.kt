/*
 * Pairs a boolean status with a customer name.
 */
package com.brinolia.nuta.feature.cashier

data class CustInOrder(val status: Boolean, val name: String)
