package com.brinolia.nuta.network

/**
 * Reply of export/getoptions: the outlet's option rows, as the server keeps them.
 */
data class OptionResponse(
    val status: String = "",
    val data: List<Data> = listOf()
)
