/*
 * Wraps exactly one DataOutlet in a non-null data property.
 */
package com.brinolia.nuta.model.JsonModel

data class OutletResponse(
    val data: DataOutlet
)
