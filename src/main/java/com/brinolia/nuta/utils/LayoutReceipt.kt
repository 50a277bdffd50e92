/*
 * Holds an ordered list of receipt layout items and builds the default layout for a cash customer
 * deposit, which Gson can turn into JSON and back. Each item pairs an alignment constant and a
 * size constant with a text that is either a literal token starting with a dollar sign or a single
 * space.
 */
package com.brinolia.nuta.utils

import com.google.gson.Gson

data class LayoutReceipt (

    var layoutItems: MutableList<LayoutItem> = mutableListOf<LayoutItem>()
){
    companion object {

        const val CENTER = "Center"
        const val LEFT = "Left"
        const val RIGHT = "Right"

        const val FONT_24PX = "24px"
        const val FONT_32PX = "32px"
        const val FONT_X = "XX"

        /**
         * Each call builds a fresh default layout and a new Gson instance, so the JSON always
         * matches the current default rows.
         */
        fun getCashCustomerDepositLayoutToJson(): String {
            return Gson().toJson(getCashCustomerDepositLayout())
        }

        /**
         * Meant to read back JSON shaped like the output of getCashCustomerDepositLayoutToJson;
         * Gson throws on malformed input and nothing here catches it.
         */
        fun cashCustomerDepositLayoutFromJson(json: String): LayoutReceipt {
            return Gson().fromJson(json, LayoutReceipt::class.java)
        }

        /**
         * The list order is the row order: three centered rows, then left-aligned rows, with
         * single-space texts acting as blank rows; RIGHT, FONT_32PX and FONT_X go unused here.
         */
        fun getCashCustomerDepositLayout() : LayoutReceipt{
            val layout = LayoutReceipt()

            layout.layoutItems.add(LayoutItem(alignment = CENTER, size = FONT_24PX, text = "\$NamaBisnis"))
            layout.layoutItems.add(LayoutItem(alignment = CENTER, size = FONT_24PX, text = "\$NamaOutlet"))
            layout.layoutItems.add(LayoutItem(alignment = CENTER, size = FONT_24PX, text = "\$Separator"))

            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = "\$NomorNota"))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = "\$Pelanggan"))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = "\$DateTime"))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = " "))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = "\$Item"))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = "\$Note"))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = " "))
            layout.layoutItems.add(LayoutItem(alignment = LEFT, size = FONT_24PX, text = " "))
            return layout
        }

    }


}
