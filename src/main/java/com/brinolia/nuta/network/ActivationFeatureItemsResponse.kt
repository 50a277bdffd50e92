/*
 * Holds a response's status, code, message and its list of FeatureItem entries.
 */
package com.brinolia.nuta.network

data class ActivationFeatureItemsResponse(
    val status: String,
    val code: Int,
    val message: String,
    val feature_items: List<FeatureItem>
)
