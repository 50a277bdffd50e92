/*
 * Runs when the payment token and order id arrive. It closes the loader and asks the cart
 * fragment's navigation interface to open position 4, the snap payment screen in
 * FragmentActivation.
 */
package com.brinolia.nuta.feature.activation

import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.utils.ProgressDialogUtil

internal class MidtransCallback(
    private val loader: ProgressDialogUtil,
    private val fragment: CartAddItemFragment
) : (String, String) -> Unit {

    override fun invoke(token: String, idPesanan: String) {
        // The loader is dismissed before navigating, on every branch.
        loader.dismiss()

        // Branches are tried in order. A premium billing type that is not a trial sends only the
        // token and order id, with no cart list.
        when {
            fragment.currentBillingType == ProductOptionCard.BillingType.PREMIUM
                    && !fragment.isTrial -> {
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        position = 4,
                        snapToken = token,
                        orderId = idPesanan
                    )
                )
            }

            // A trial carries the cart and isTrial true, even for premium. Every other case
            // carries the cart with isTrial false.
            fragment.isTrial -> {
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        position = 4,
                        listCart = fragment.listCart,
                        snapToken = token,
                        orderId = idPesanan,
                        isTrial = true
                    )
                )
            }

            else -> {
                fragment.interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        position = 4,
                        listCart = fragment.listCart,
                        snapToken = token,
                        orderId = idPesanan,
                        isTrial = false
                    )
                )
            }
        }
    }
}
