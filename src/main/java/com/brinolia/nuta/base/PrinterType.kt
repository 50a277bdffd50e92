/*
 * Integer codes for printer models and for paper sizes. The two groups overlap at 3 to 5, so a
 * value's meaning depends on which setting holds it.
 */
package com.brinolia.nuta.base

object PrinterType {
    const val BT_BAMBO = 0
    const val BT_EPOS = 1
    const val EPS_TMU220 = 2
    const val BT_RPPN = 3
    const val BT_MPOP = 4
    const val BT_TMU250 = 5
    const val BT_TMU80 = 6
    const val EPS_TMT82 = 7
    const val BT_PANDA_LISTRIK = 8
    const val LAN_BP_80 = 9
    const val BP_ECO_80 = 10

    const val PAPER_SIZE_58 = 3
    const val PAPER_SIZE_MPOP = 4
    const val PAPER_SIZE_80 = 5
}
