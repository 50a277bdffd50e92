package com.brinolia.nuta.dataclass

data class PrinterInfoDto(
        val PrinterDestination : String = "",
        val PrinterType : String = "",
        val PrinterSize : Int = 58,
        val useAutoCut : Boolean = false,
        val useAutoDrawer : Boolean = false
) {

    companion object {
        /**
         * Joins the fields as key=value pairs separated by "#", with no trailing "#". For the
         * defaults this gives
         * "PrinterDestination=#PrinterType=#PrinterSize=58#useAutoCut=false#useAutoDrawer=false".
         */
        fun getInfo(printerInfoDto: PrinterInfoDto) : String {
            var info = "PrinterDestination=" + printerInfoDto.PrinterDestination + "#"
            info += "PrinterType=" + printerInfoDto.PrinterType + "#"
            info += "PrinterSize=" + printerInfoDto.PrinterSize + "#"
            info += "useAutoCut=" + printerInfoDto.useAutoCut + "#"
            info += "useAutoDrawer=" + printerInfoDto.useAutoDrawer

            return info
        }
    }
}
