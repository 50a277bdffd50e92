/*
 * Has no logic of its own. Its nested Interface is the contract DiscountActivity implements: a
 * nullable subtotal and switching between pages.
 */
package com.brinolia.nuta.feature.discount

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class DiscountPresenter @Inject constructor(@param:ActivityContext val context: Context) : BasePresenter<DiscountPresenter.Interface>() {
    interface Interface : BaseInterface {
        val subTotal: Double?
        fun showAdd()
        fun showMain()
    }
}
