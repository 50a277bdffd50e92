package com.brinolia.nuta.utils

/**
 * Text and layout settings for one item; fontAlign defaults to "24x" and fontSize to "24px".
 */
data class LayoutItem (
    var fontAlign : String = "24x",
    var fontSize : String = "24px",
    var value: String = "",
)
