/*
 * Ignores its Boolean argument, refreshes the fragment's view, and opens the activation menu on
 * the hosting MainActivity at position 1 with transaction billing. The cart it sends holds the
 * "Top Up Saldo" feature items first, then the fragment's listCart.
 */
package com.brinolia.nuta.feature.setting.activation

import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.model.EventModel.EventActivationStatus

internal class SetMessageMenuActivationB(
    private val fragment: StatusNutaposFragment,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fragment.initView()
        val list =
            fragment.featureItem
                .filter { it.name.contains("Top Up Saldo") }
                .toMutableList()

        // Duplicates are kept as is, and nothing is shown when the activity is not a MainActivity,
        // because of the safe cast.
        list.addAll(fragment.listCart)

        (fragment.activity as? MainActivity)?.showMenuActivation(
            EventActivationStatus(
                position = 1,
                listCart = list,
                purchasedFeature = fragment.purchasedFeature,
                listFeature = fragment.featureItem,
                billingType = ProductOptionCard.BillingType.TRANSACTION,
            ),
        )
    }
}
