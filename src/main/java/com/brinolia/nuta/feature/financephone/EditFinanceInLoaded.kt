/*
 * Runs once loading ends. It re-reads the cash-in entry by RealTransactionID and DeviceNo and
 * stores it in both the Ref and fragment.cbi. It then runs editFinanceInUpdate with the loaded
 * flag.
 */
package com.brinolia.nuta.feature.financephone

import android.content.Context
import com.brinolia.nuta.dataclass.CashBankIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class EditFinanceInLoaded(
    private val cbiRef: Ref.ObjectRef<CashBankIn>,
    private val context: Context,
    private val fragment: FinanceInPhoneFragment,
) : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        // Replacing element instead of the Ref lets every holder of this Ref, such as
        // EditFinanceInImageClickListener, see the fresh entry.
        cbiRef.element = CashBankIn.getItemByIDAndDevno(context, cbiRef.element.RealTransactionID, cbiRef.element.DeviceNo)
        fragment.cbi = cbiRef.element

        // editFinanceInUpdate runs in a new coroutine on Dispatchers.Main, while the reload above
        // runs on the calling thread.
        CoroutineScope(Dispatchers.Main).launch {
            editFinanceInUpdate(loaded, cbiRef, fragment, context)
        }
    }
}
