/*
 * Watches text typed on ShareReceiptActivity and checks each change against the given regular
 * expression. A full match sets the activity's btnSendEmailEnable flag to true, and any other text
 * sets it to false. In both cases the send button's text color is set. The before and after
 * callbacks do nothing.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import java.util.regex.Pattern

internal class ShareReceiptActivityInitProperties(
    private val pattern: Pattern,
    private val activity: ShareReceiptActivity
) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val match = pattern.matcher(s)
        // matches() requires the whole text to fit the pattern, so extra leading or trailing
        // characters count as no match.
        if (match.matches()) {
            activity.btnSendEmailEnable = true
            activity.findViewById<Button>(R.id.btnSendEmail).setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.nuta_green
                    )
            )
        } else {
            activity.btnSendEmailEnable = false
            activity.findViewById<Button>(R.id.btnSendEmail).setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.nuta_green
                    )
            )
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

}
