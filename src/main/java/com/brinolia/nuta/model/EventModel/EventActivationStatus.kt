/*
 * Mutable event object that bundles the state of an activation checkout into one value: feature
 * lists, billing choice, payment identifiers, flags and the current receipt preview. Every
 * property has a default, so a caller can construct it with only the fields it needs to set.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.feature.activation.PreviewNotaFragment
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.network.FeatureItem

class EventActivationStatus(
    var position:Int = 0,
    var listCart:MutableList<FeatureItem> = ArrayList(),
    var purchasedFeature:MutableList<FeatureItem> = ArrayList(),
    var listFeature:MutableList<FeatureItem> = ArrayList(),
    var billingType:ProductOptionCard.BillingType = ProductOptionCard.BillingType.PREMIUM,
    var snapToken:String = "",
    var duration:Int = 12,
    var orderId:String = "",
    var isTrial:Boolean = false,
    var isTopUp:Boolean = false,
    var currentNota:PreviewNotaFragment.PREVIEW_NOTA = PreviewNotaFragment.PREVIEW_NOTA.ALL,
    var feeDetail: ActivationNutaposPresenter.FeePerTransactionDetail = ActivationNutaposPresenter.FeePerTransactionDetail(),
    var nutaVarian:String = ""
)
