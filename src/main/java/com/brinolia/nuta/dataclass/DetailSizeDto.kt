/*
 * A plain value holder for a Length string and a name, with no behaviour.
 */
package com.brinolia.nuta.dataclass

data class DetailSizeDto(
    val Length: String,
    val name: String
)
