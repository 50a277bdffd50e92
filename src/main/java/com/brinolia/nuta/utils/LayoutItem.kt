package com.brinolia.nuta.utils

/**
 * Text and layout settings for one item; alignment defaults to "24x" and size to "24px".
 */
data class LayoutItem (
    var alignment : String = "24x",
    var size : String = "24px",
    var text: String = "",
)
