/*
 * Enum of two constants, FOR_SUMMARY and FOR_PRINT, with no other state or behavior.
 */
package com.brinolia.nuta.feature.closeoutlet

enum class GetSale {
    FOR_SUMMARY,
    FOR_PRINT
}
