/*
 * Holds one question title with its answer text for AskedAdapter rows.
 */
package com.brinolia.nuta.feature.activation.adapter.second

data class Asked(val title: String, val description: String)
