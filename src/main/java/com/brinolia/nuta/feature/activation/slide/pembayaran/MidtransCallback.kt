/*
 * Receives the payment token and order id when a payment request finishes. It closes the loading
 * dialog and sends the activation flow an EventActivationStatus carrying both values. The billing
 * type and trial flag decide whether the cart and a trial flag go with it.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.utils.ProgressDialogUtil

class MidtransCallback(
    private val loader: ProgressDialogUtil,
    private val fragment: PembayaranPlaceHolderFragment
) :(String, String) -> Unit{
    override fun invoke(token: String, idPesanan: String) {
        // The loader is closed before any branch runs, so it goes away whichever event follows.
        loader.dismiss()
        when {
            // Only premium billing without a trial sends no cart. A premium trial falls through to
            // the next branch, because the branches are tried in order.
            fragment.currentBillingType == ProductOptionCard.BillingType.PREMIUM && !fragment.isTrial -> {
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        4,
                        snapToken = token,
                        orderId = idPesanan
                    )
                )
            }
            fragment.isTrial -> {
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        4,
                        fragment.listCart,
                        snapToken = token,
                        orderId = idPesanan,
                        isTrial = true
                    )
                )
            }
            else -> {
                // Orders that are neither premium nor trial carry the cart, with isTrial given
                // explicitly as false.
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        4,
                        fragment.listCart,
                        snapToken = token,
                        orderId = idPesanan,
                        isTrial = false
                    )
                )
            }
        }
    }

}
