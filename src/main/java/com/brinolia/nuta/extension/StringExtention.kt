/*
 * Turns amount text formatted for the device locale into plain numeric text: it removes the
 * currency symbol string from resources and the locale's grouping separators, then turns the
 * locale's decimal separator into a dot. The Double variant parses that result. A separate helper
 * trims one trailing comma.
 */
package com.brinolia.nuta.extension

import android.content.Context

import com.brinolia.nuta.R

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat

infix fun String.FormattedStringToDouble(mContext: Context): Double {

    var result: Double = 0.0
    // Any text that still fails to parse after cleaning, including empty text, gives 0.0 instead
    // of throwing.
    try {
        result = FormattedStringToRaw(mContext).toDouble()
    } catch (_: Exception) {
    }

    return result
}

infix fun String.FormattedStringToRaw(mContext: Context): String {
    val simbolUang = StringBuilder().append(mContext.getString(R.string.simbol_uang))
    if (this.isEmpty()) {
        return this
    }

    val cln: String = this.replace(simbolUang.toString(), "", false)
    val df: DecimalFormat =
        NumberFormat.getInstance(mContext.resources.configuration.locale) as DecimalFormat
    val dfs: DecimalFormatSymbols = df.decimalFormatSymbols

    // Spaces already in the text are dropped as well. For example, with '.' grouping and ','
    // decimal, 1.234,5 becomes 1234,5 and then 1234.5.
    val formatedDouble: String = cln.replace(
        dfs.groupingSeparator,
        ' ',
        ignoreCase = false
    ).replace(" ", "", ignoreCase = false)
    val formatedInteger: String
    // A trailing decimal separator keeps the text as typed, grouping separators included
    formatedInteger = if (cln.isNotEmpty() && cln[cln.length - 1] == dfs.decimalSeparator) {
        cln
    } else {
        formatedDouble
    }
    return formatedInteger.replace(dfs.decimalSeparator, '.', ignoreCase = false)
}

fun String.deleteComaInEndOfText(): String{
    var cleaningText = this
    // Only one comma is removed: 12,, becomes 12,.
    if (cleaningText.isNotEmpty() && cleaningText[cleaningText.length-1] == ','){
        cleaningText = cleaningText.substring(0, cleaningText.length-1)
    }
    return cleaningText
}

/** deleteComaInEndOfText for callers that pass the text as the argument. */
@JvmName("deleteComaInEndOfTextOf")
fun deleteComaInEndOfText(text: String): String = text.deleteComaInEndOfText()
