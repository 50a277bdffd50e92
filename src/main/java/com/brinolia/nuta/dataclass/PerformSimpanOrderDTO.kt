/*
 * Carries two mutable flags, clicked and clearSale, both defaulting to false.
 */
package com.brinolia.nuta.dataclass

data class PerformSimpanOrderDTO (
    var clicked:Boolean = false,
    var clearSale:Boolean = false
    )
