/*
 * Opens an ImageViewDialog for the ImageURL of the CashBankIn held in a Ref that other code also
 * holds.
 */
package com.brinolia.nuta.feature.financephone

import android.content.Context
import android.view.View
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlin.jvm.internal.Ref

class EditFinanceInImageClickListener(
    private val context: Context,
    private val cbiRef: Ref.ObjectRef<CashBankIn>,
    private val fragment: FinanceInPhoneFragment,
) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        // cbiRef.element is read at click time, so an entry swapped in later by
        // EditFinanceInLoaded is the one whose image opens.
        ImageViewDialog(context, "", cbiRef.element.ImageURL).show(fragment.supportFM, "ImageViewDialog")
    }
}
