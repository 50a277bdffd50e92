/*
 * Selects which delete-all flow ConfirmDeleteDialog sets up.
 */
package com.brinolia.nuta.dialog

enum class ConfirmDeleteType {
    Customer,
    Product
}
