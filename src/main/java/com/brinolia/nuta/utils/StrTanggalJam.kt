/*
 * Carries one moment as several preformatted date and time strings, each readable from Java as a
 * field and writable through a setter. All start empty, and nothing checks that a value matches
 * the pattern in its name.
 */
package com.brinolia.nuta.utils

class StrTanggalJam {
    @JvmField
    var Tanggal_yyyy_MM_dd_Jam: String = ""
    @JvmField
    var Tanggal_yyyy_MM_dd: String = ""
    @JvmField
    var Jam: String = ""
    @JvmField
    var Tanggal_dd_MMMM_yyyy: String = ""
    @JvmField
    var Tanggal_yyMMdd: String = ""
    @JvmField
    var timeHhMm: String = ""

    fun setTanggal_yyyy_MM_dd(format: String) {
        Tanggal_yyyy_MM_dd = format
    }

    fun setTanggal_yyMMdd(format: String) {
        Tanggal_yyMMdd = format
    }

    fun setJam(format: String) {
        Jam = format
    }

    fun setTanggal_yyyy_MM_dd_Jam(format: String) {
        Tanggal_yyyy_MM_dd_Jam = format
    }

    fun setTimeHhMm(format: String) {
        timeHhMm = format
    }

    fun setDateddMmmmYyyy(format: String) {
        Tanggal_dd_MMMM_yyyy = format
    }
}
