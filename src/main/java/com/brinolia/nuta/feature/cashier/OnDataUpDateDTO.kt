/*
 * Pairs a nullable tag with a nullable string payload, both mutable.
 */
package com.brinolia.nuta.feature.cashier

data class OnDataUpDateDTO (
    var dataTag: String?,
    var data: String?
)
