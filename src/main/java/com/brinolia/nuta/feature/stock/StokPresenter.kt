/*
 * Presenter for the stock purchase screen. It relays RxBus events to the view, hands the view its
 * child fragments, recomputes a Purchase's totals from its item lines, and saves the purchase.
 * There are two routes to a save: savePayment fills the payment fields, while getStok first checks
 * server stock; both end in savePaymentFinal. Every subscription is added to the inherited
 * disposables. Every view call goes through the nullable mvpView, so nothing happens once the view
 * is gone. The Purchase passed in is changed in place and shared with the caller.
 */
package com.brinolia.nuta.feature.stock

import android.content.Context
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventPosition
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.EventModel.EventSetPurchase
import com.brinolia.nuta.model.EventModel.EventSupplier
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

/**
 * Context is injected for reading options, parsing formatted numbers and making the Purchase and
 * account storage calls; ws is used only for the current-stock request.
 */
class StokPresenter @Inject constructor(@ActivityContext val context: Context, val rxBus: RxBus,
                                        val ws: InterfaceWS) : BasePresenter<StokInterface>() {

    /**
     * Each call adds fresh subscriptions, so calling it twice for the same view makes every event
     * be handled twice.
     */
    fun listenMenu(isLandscape: Boolean) {
        disposables?.add(rxBus.listen(EventPosition::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            if(it.menu == EventPosition.MENU.STOK) {
                // In portrait only one pane fits, so the left menu is hidden and content shown
                // before the position is applied; in landscape both panes stay and only the
                // position changes.
                if(!isLandscape) {
                    mvpView?.hideLeft()
                    mvpView?.showContent()
                }
                mvpView?.setMenuPosition(it.position)
            }
        })

        disposables?.add(rxBus.listen(EventPurchaseRefresh::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            // Only refresh events tagged SettingNavBar rebuild the menu; other refresh classes
            // pass through ignored.
            if(it.isClass == EventPurchaseRefresh.CLASS.SettingNavBar){
                mvpView?.refreshMenu()
            }
        })
    }

    /**
     * Like listenMenu, each call adds new subscriptions that live until disposables is cleared.
     */
    fun listen() {
        disposables?.add(rxBus.listen(EventThreeButton::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            if(it.mode == EventThreeButton.MODE.CLICK) {
                // The same button event reaches both the purchase and stock-opname screens; the
                // event's flag must match this view's mode or the click is ignored.
                if(mvpView?.isFragmentStockOpname() == it.isStockOpnameFragment) {
                    when(it.button) {
                        EventThreeButton.BUTTON.PAY -> mvpView?.buttonPay()
                        EventThreeButton.BUTTON.DELETE -> {
                            // When the view is detached this falls to the else branch, whose
                            // null-safe call then does nothing.
                            if(mvpView!=null && !mvpView!!.isFragmentStockOpname()) {
                                mvpView?.clearSale()
                            } else {
                                mvpView?.clearStock()
                            }
                        }
                        else -> {}
                    }
                }
            }
        })

        // Forwards a supplier chosen elsewhere straight to the view without checks.
        disposables?.add(rxBus.listen(EventSupplier::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            mvpView?.setSupplier(it.data)
        })

        disposables?.add(rxBus.listen(EventSetPurchase::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
        })
    }

    /**
     * Each fragment is built during this call, since Observable.just takes an already-created
     * object; the setters run later on the main thread, after this method returns.
     */
    fun loadPurchaseFragment(stokInterface: StokInterface) {
        disposables?.add(getPurchaseItemListFragment(stokInterface).observeOn(AndroidSchedulers.mainThread()).subscribe{
            mvpView?.setFragmentListItemPurchase(it)
        })

        disposables?.add(getPaymentStockFragement(stokInterface).observeOn(AndroidSchedulers.mainThread()).subscribe{
            mvpView?.setFragmentPaymentStock(it)
        })

        disposables?.add(getPurchaseReceiptFragment(stokInterface).observeOn(AndroidSchedulers.mainThread()).subscribe{
            mvpView?.setFragmentReceiptPurchase(it)
        })

        disposables?.add(getStokLeftFragment(stokInterface).observeOn(AndroidSchedulers.mainThread()).subscribe{
            mvpView?.setFragmentLeft(it)
        })
    }

    private fun getPurchaseItemListFragment(stock: StokInterface) : Observable<ListItemPurchaseFragment> {
        return Observable.just(ListItemPurchaseFragment(stock, false))
    }

    private fun getPurchaseReceiptFragment(stock: StokInterface) : Observable<ReceiptPurchaseFragment> {
        return Observable.just(ReceiptPurchaseFragment.newInstance(stock))
    }

    private fun getStokLeftFragment(stock: StokInterface) : Observable<StokLeftFragment> {
        return Observable.just(StokLeftFragment.newInstance(stock))
    }

    private fun getPaymentStockFragement(stockInterface: StokInterface): Observable<PaymentStockFragment> {
        return Observable.just(PaymentStockFragment.newInstance(stockInterface))
    }

    /**
     * Loads options from the context each time, then recomputes and shows the total.
     */
    fun countTotal(purchaseData: Purchase) {
        val goposOptions = GoposOptions().getOptions(context)
        updateTotal(purchaseData, goposOptions)
    }

    /**
     * Rebuilds Total from zero, so calling it again after editing lines never double counts.
     */
    fun updateTotal(purchaseData: Purchase, goposOptions: GoposOptions, withUpdateUI: Boolean = true){
        val timeStart = System.nanoTime()

        purchaseData.Total = 0.0
        if(purchaseData.Details_Item != null) {
            Log.d("logd", "size details Item: ${purchaseData.Details_Item.size}")
            for(itemDetail in purchaseData.Details_Item) {
                // Lines with ItemID 0 are skipped entirely: their SubTotal is not recomputed and
                // not added to Total.
                if(itemDetail.ItemID != 0) {
                    // Quantity 3 at UnitPrice 2500 gives a SubTotal of 7500 before discount.
                    itemDetail.SubTotal = util.MultiplyRoundTo4Decimal(itemDetail.Quantity , itemDetail.UnitPrice)
                    if(itemDetail.Discount.isNotEmpty()) {
                        val discount = itemDetail.Discount
                        // If the discount text fails to parse, the exception is swallowed and the
                        // undiscounted SubTotal is still added to Total.
                        try {
                            // A percent discount such as "10%" parses to 10 and reduces 7500 by
                            // 750 to 6750; for a negative SubTotal it shrinks the magnitude the
                            // same way.
                            if(discount.contains("%")) {
                                val discLong = util.FormattedStringToDoubleUS(context, discount.replace("%", ""))
                                itemDetail.SubTotal -= itemDetail.SubTotal * discLong / 100
                            }else {
                                val disc = util.FormattedStringToDoubleUS(context, discount)
                                // A flat discount always moves SubTotal toward zero: 7500 with 500
                                // off becomes 7000, and -7500 becomes -7000.
                                if (itemDetail.SubTotal >= 0) {
                                    itemDetail.SubTotal -= disc
                                } else {
                                    itemDetail.SubTotal += disc
                                }
                            }
                        } catch (ex: Exception) {

                        }
                    }
                    // Total is the sum of the discounted SubTotals of every line with a nonzero
                    // ItemID.
                    purchaseData.Total += itemDetail.SubTotal
                }
            }
        }
        // Passing false lets a caller recompute Total without pushing it to the view.
        if(withUpdateUI) {
            mvpView?.setTotal(purchaseData.Total)
        }
    }

    /**
     * Fetches current stock for the outlet and checks the purchase against it. It saves only when
     * the stock check passes and there is at least one line.
     */
    fun getStok(purchaseData: Purchase, goposOptions: GoposOptions) {
        disposables?.add(ws.getCurrentStok(goposOptions.OutletID).observeOn(AndroidSchedulers.mainThread()).uiSubscribe({ responseStok ->
            var error = ""
            try {
                // A null status becomes empty, fails the "OK" test and leaves error empty, so
                // nothing is shown to the user.
                val status = responseStok.status ?: ""
                if (status == "OK") {
                    // Current stock keyed by "ItemID.ItemDeviceNo"
                    val dictStok = HashMap<String, Stock>()
                    for (stokItem in responseStok.data) {
                        val stock = Stock()
                        stock.ItemID = stokItem.itemID
                        stock.ItemDeviceNo = stokItem.itemDeviceNo
                        stock.ItemName = stokItem.item
                        stock.Quantity = stokItem.qty
                        // Quantity and Balance both start at the server quantity.
                        stock.Balance = stokItem.qty
                        // For ItemID 12 on device 3 the key is "12.3"; a repeated key overwrites
                        // the earlier entry, so the last one wins.
                        dictStok[stock.ItemID.toString() + "." + stock.ItemDeviceNo.toString()] = stock
                    }
                    val res = checkAvailableStock(purchaseData, goposOptions, dictStok)
                    // A non-empty result from the stock check is shown as a message and the save
                    // is skipped.
                    if(res.isNotEmpty()) {
                        mvpView?.setMessage(res)
                    }else{
                        if(purchaseData.Details_Item.size > 0) {
                            savePaymentFinal(purchaseData, goposOptions)
                        }else {
                            mvpView?.setError("Produk tidak boleh kosong")
                        }
                    }
                }else{
                    error = status
                }
            }catch (ex:Exception) {
                error = ex.toString()
            }

            if(error.isNotEmpty()) {
                mvpView?.setError(error)
            }
        }, {
            // Request failures show the throwable's message, or its string form when the message
            // is null.
            mvpView?.setError(it.message ?: it.toString())
        }, {

        }))
    }

    /**
     * Delegates to Purchase, passing this presenter's context.
     */
    fun checkAvailableStock(purchaseData: Purchase, goposOptions: GoposOptions, dictStok: HashMap<String, Stock>):String{
        return purchaseData.checkAvailableStock(context, goposOptions, dictStok)
    }

    /**
     * A nonzero TransactionID means the purchase already exists and is updated; zero means it is
     * inserted. Both update paths clear Pending before writing, so a saved purchase is never left
     * pending.
     */
    fun savePaymentFinal(purchaseData: Purchase, goposOptions: GoposOptions, withPrint: Boolean = true) {
        var errorSQL = ""
        if(purchaseData.TransactionID != 0) {
            if(purchaseData.Pending || purchaseData.IsEdit) {
                purchaseData.Pending = false
                errorSQL = purchaseData.updatePurchase(context)
            }else{
                purchaseData.Pending = false

                errorSQL = purchaseData.updatePurchase(context)
            }
        }else {
            errorSQL = purchaseData.addPurchase(context)
        }
        // The storage calls return an error string, with empty meaning success. On failure the
        // error is logged to Crashlytics and shown, and the sale is left as it is.
        if(errorSQL.isNotEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(Exception(errorSQL))
            mvpView?.setError(errorSQL)
        }else {
            // On success the stock item list is told to refresh. Any split sale held by the view
            // is updated and dropped, then the current sale is cleared.
            rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemStockFragment))
            mvpView?.getSaleSplitted()?.let {
                it.updateSale(context)
                mvpView?.setSaleSplitted(null)
            }
            mvpView?.clearSale()
        }
    }

    /**
     * Fills the payment fields for the chosen mode, then saves directly without the server stock
     * check that getStok performs.
     */
    fun savePayment(purchaseData: Purchase, paymentMode: Int, cashAmount: Double, bankAmount:Double, goposOptions: GoposOptions, cashBankAccountSelected:MasterCashBankAccount?) {
        // Rounding is part of the amount due, so Change is measured against Total plus Rounding.
        val total = purchaseData.Total + purchaseData.Rounding

        if(paymentMode == Contants.BAYAR_TUNAI) {
            purchaseData.CashPaymentAmount = cashAmount
            // With a total of 10000, paying 12000 in cash gives a Change of 2000; paying 9000
            // gives 0, not a negative value.
            if (purchaseData.CashPaymentAmount > total) {
                purchaseData.Change = purchaseData.CashPaymentAmount - total
            } else {
                purchaseData.Change = 0.0
            }
            purchaseData.BankPaymentAmount = 0.0
            // PaymentMode is set to 1 for cash, 2 for the EDC branch and 3 for every other mode.
            purchaseData.PaymentMode = 1

            // A new purchase (empty PurchaseNumber) takes the default cash account. An existing
            // one looks its account up by the stored device number, then copies the ID and device
            // number back from what was found.
            if(purchaseData.PurchaseNumber.isEmpty()) {
                purchaseData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                purchaseData.CashAccountID = purchaseData.CashAccount.RealAccountID
                purchaseData.CashAccountDeviceNo = purchaseData.CashAccount.DeviceNo
            }else{
                purchaseData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(context, purchaseData.CashAccountDeviceNo)
                purchaseData.CashAccountID = purchaseData.CashAccount.RealAccountID
                purchaseData.CashAccountDeviceNo = purchaseData.CashAccount.DeviceNo
            }

            purchaseData.BankAccountID = 0
        }else if(paymentMode == Contants.BAYAR_EDC) {
            // In the EDC branch CashPaymentAmount and Change are not touched, so they keep
            // whatever values they had before.
            purchaseData.CashAccountID = 0

            if(purchaseData.PurchaseNumber.isEmpty()) {
                purchaseData.CashAccountDeviceNo = goposOptions.DeviceNo
            }
            purchaseData.CardName = ""
            purchaseData.CardNumber = ""
            purchaseData.BankPaymentAmount = bankAmount
            // With no bank account selected, the bank ID and device number fall back to 0.
            purchaseData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            purchaseData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            purchaseData.PaymentMode = 2
        }else{
            // Any other mode records both the cash and bank amounts and always sets Change to 0.
            if(purchaseData.PurchaseNumber.isEmpty()) {
                purchaseData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                purchaseData.CashAccountID = purchaseData.CashAccount.RealAccountID
                purchaseData.CashAccountDeviceNo = purchaseData.CashAccount.DeviceNo
            }else{
                purchaseData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(context, purchaseData.CashAccountDeviceNo)
                purchaseData.CashAccountID = purchaseData.CashAccount.RealAccountID
                purchaseData.CashAccountDeviceNo = purchaseData.CashAccount.DeviceNo
            }
            purchaseData.CashPaymentAmount = cashAmount
            purchaseData.Change = 0.0
            purchaseData.BankPaymentAmount = bankAmount

            purchaseData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            purchaseData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            purchaseData.PaymentMode = 3
        }

        // A purchase with no lines is rejected with the empty-product error instead of being
        // saved.
        if(purchaseData.Details_Item.size > 0) {
            savePaymentFinal(purchaseData, goposOptions)
        }else {
            mvpView?.setError("Produk tidak boleh kosong")
        }
    }

}
