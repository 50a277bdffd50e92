/*
 * Holds one line of content with its font type and an alignment such as the companion constants.
 */
package com.brinolia.nuta.feature.printer

class LayoutDTO(
    var fontType: String = "32Px",
    var alignment: String = "",
    var content: String = ""
) {

    companion object {
        val CENTER = "Center"

        val RIGHT = "Right"

        val LEFT = "Left"
    }
}
