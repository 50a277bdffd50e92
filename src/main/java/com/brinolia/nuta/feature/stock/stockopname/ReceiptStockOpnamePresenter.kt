package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class ReceiptStockOpnamePresenter @Inject constructor(@ActivityContext val context: Context,
                                                      val rxBus: RxBus) : BasePresenter<ReceiptStockOpnameInterface>() {

    fun listen() {
    }

    /**
     * Stores the outlet name, address, phone and logo edited in the receipt header. A null path
     * marks the logo for removal. An empty result from Save means success.
     */
    fun saveOptions(name: String?, address: String?, noHp: String?, path: String?, goposOptions: GoposOptions) {
        goposOptions.CompanyName = name ?: ""
        goposOptions.CompanyAddress = address ?: ""
        goposOptions.CompanyPhone = noHp ?: ""
        goposOptions.CompanyLogoLinkTmp = path ?: ""
        if (path == null) goposOptions.HapusLogo = true
        val error = goposOptions.Save(context)
        if (error.isNullOrEmpty()) {
            mvpView?.successSaveOptions()
        } else {
            mvpView?.setError(error)
        }
    }
}
