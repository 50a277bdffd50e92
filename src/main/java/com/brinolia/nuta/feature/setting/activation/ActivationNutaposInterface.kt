/*
 * Callbacks the activation presenter pushes to its view; each has an empty default body, so an
 * implementing view overrides only the events it handles.
 */
package com.brinolia.nuta.feature.setting.activation

import android.content.Intent
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.network.VoucherValidity

interface ActivationNutaposInterface : BaseInterface {
    fun setAllDataStatus(dataStatus: ActivationNutaposPresenter.AllDataStatus) {}
    fun setDataUpdateEvent(dataTag: String?, intent: Intent?) {}
    fun setVoucherData(voucherData: VoucherValidity) {}
    fun setBackAuto() {}
}
