/*
 * Carries one printer's settings and can flatten them into one string of key=value pairs separated
 * by '#'.
 */
package com.brinolia.nuta.dataclass

data class PrinterInfoDto(
        val printerDestination : String = "",
        val PrinterType : String = "",
        val PrinterSize : Int = 58,
        val autoCut : Boolean = false,
        val autoDrawer : Boolean = false
) {

    companion object {
        /**
         * With destination "BT1" and the other defaults, this returns
         * PrinterDestination=BT1#PrinterType=#PrinterSize=58#useAutoCut=false#useAutoDrawer=false,
         * with no '#' after the last pair.
         */
        fun getInfo(printerInfoDto: PrinterInfoDto) : String {
            var info = "PrinterDestination=" + printerInfoDto.printerDestination + "#"
            info += "PrinterType=" + printerInfoDto.PrinterType + "#"
            info += "PrinterSize=" + printerInfoDto.PrinterSize + "#"
            info += "useAutoCut=" + printerInfoDto.autoCut + "#"
            info += "useAutoDrawer=" + printerInfoDto.autoDrawer

            return info
        }
    }
}
