/*
 * View contract extending BaseInterface that receives Bluetooth print loader events for cashier,
 * kitchen and bar, a flag that shows or hides the stock-check loader, refresh requests for labels,
 * menu and a user's access permissions, outlet closing, pending sales and print-failure events.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import java.util.ArrayList

interface MainInterface: BaseInterface {
    /**
     * The three print loaders take nullable events, so each implementation must accept null.
     */
    fun loaderPrintBtCashier(loader: EventPrintCashierBTLoader?)
    fun loaderPrintBtKithen(loader: EventPrintKitchenBTLoader?)
    fun loaderPrintBtBar(loader: EventPrintBarBTLoader?)
    fun loaderStockCheck(show: Boolean)
    fun refreshLabel()
    fun refreshMenu()
    fun refreshUserAccessPermission(user: User?)
    fun closeOutletPrint()
    fun closeOutlet()
    fun pleaseCopySelfOutlet(m: MasterItemNotDownloaded)
    fun pendingSale(list: ArrayList<Sale>)
    fun showPrintFailedAlert(failed: EventPrintFailed?)
}
