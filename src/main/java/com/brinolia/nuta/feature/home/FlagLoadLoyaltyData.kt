/*
 * Bundles three read-only boolean flags into one value.
 */
package com.brinolia.nuta.feature.home

/**
 * Being a data class, two instances are equal only when all three flags match.
 */
data class FlagLoadLoyaltyData(val first:Boolean,val sec:Boolean,val third:Boolean) {
}
