/*
 * Handles the date-range dialog's save. It writes the two dates, reformatted, into the tvDateRange
 * label. It then reloads the fragment's list for that range.
 */
package com.brinolia.nuta.feature.financephone

import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.activation.dialog.DateChooserDialog
import com.brinolia.nuta.utils.util

class DateRangeChooserListener(private val fragment: FinanceInPhoneFragment) : DateChooserDialog.DateChooserDialogInterface {
    override fun onSaveDate(dateFirst: String, dateSecond: String) {
        // Each date goes through util.formatStrDateToIndonesia, and the two are joined with " - "
        // into one label.
        val result = util.formatStrDateToIndonesia(dateFirst) + " - " +
                util.formatStrDateToIndonesia(dateSecond)
        fragment.view!!.findViewById<TextView>(R.id.tvDateRange).text = result
        // The unformatted strings are passed on, so the list query gets the dialog's own date
        // format, not the display text.
        fragment.loadListByDate(dateFirst, dateSecond)
    }
}
