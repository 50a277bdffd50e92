package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventCheckStockLoader
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO

import io.reactivex.android.schedulers.AndroidSchedulers

class CashierPresenter(
        private val context: Context,
        internal val rxBus: RxBus,
        private val ws: InterfaceWS
) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    /**
     * Fetches current outlet stock, then either asks the user to confirm shortages or continues
     * with save order or payment. The loader is shown first and hidden on every outcome, including
     * errors.
     */
    fun getStok(saleData: Sale, goposOptions: GoposOptions, digitalPayment: MasterDigitalPayment?, isSimpanOrder: Boolean = false) {
        rxBus.publish(EventCheckStockLoader(true))
        this.disposables?.add(
                ws.getCurrentStok(goposOptions.OutletID)
                        .observeOn(AndroidSchedulers.mainThread())
                        .uiSubscribe(
                                { stok ->
                                    var err = ""

                                    try {
                                        // Hide the loader as soon as a response arrives; the error
                                        // path below publishes the same event again, which only
                                        // repeats the hide.
                                        rxBus.publish(EventCheckStockLoader(false))

                                        if ((stok.status ?: "") == "OK") {
                                            val dictStok = HashMap<String, Stock>()
                                            for(item in stok.data) {
                                                val stock = Stock()
                                                stock.ItemID = item.itemID
                                                stock.ItemDeviceNo = item.itemDeviceNo
                                                stock.ItemName = item.item
                                                stock.Quantity = item.qty
                                                stock.Balance = item.qty
                                                // Stock is keyed by item id and device number joined
                                                // with ".", since an item id alone may repeat across
                                                // devices.
                                                dictStok[stock.ItemID.toString() + "." + stock.ItemDeviceNo.toString()] = stock
                                            }

                                            val availableStock = checkAvailableStock(saleData, goposOptions, dictStok)
                                            // A non-empty result lists items short of stock; the
                                            // user confirms before anything is saved.
                                            if(availableStock.isNotEmpty()){
                                                mvpView?.showConfirm(availableStock)
                                            }
                                            else {
                                                if(isSimpanOrder) {
                                                    var clearSale = true
                                                    try {
                                                        // Any failure reading the mode, or a missing view,
                                                        // falls back to clearing the sale.
                                                        clearSale = mvpView?.getSimpanOrderMode()?.clearSale ?: true
                                                    } catch (e: Exception) {
                                                        // keep clearing the sale when the mode can't be read
                                                        clearSale = true
                                                    }
                                                    simpanOrder(goposOptions, saleData, clearSale)
                                                }
                                                else {
                                                    if (saleData.Details_Item.size > 0) {
                                                        // When the digital payment config requires a stock
                                                        // check, the QR is shown on the payment screen
                                                        // instead of saving now.
                                                        if (mvpView?.getCheckStokDigipayConfig()?.needCheck ?: false) {
                                                            mvpView?.showQrOnPaymentFragment(mvpView?.getCheckStokDigipayConfig() ?: CheckStokBeforeDigiPayDTO());
                                                        }
                                                        else {
                                                            savePaymentFinal(saleData, goposOptions, digitalPayment)
                                                        }
                                                    }
                                                    else {
                                                        mvpView?.setError("Produk tidak boleh kosong")
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            // A non-"OK" status is reported as the error text; a
                                            // null status becomes an empty string and so reaches
                                            // no error message.
                                            err = stok.status ?: ""
                                        }
                                    }
                                    catch (exWS: Exception) {
                                        err = exWS.toString()
                                    }

                                    // Only set when the status was not OK or processing threw;
                                    // successful branches leave this empty.
                                    if(err.isNotEmpty()) {
                                        rxBus.publish(EventCheckStockLoader(false))
                                        mvpView?.setError(err)
                                    }

                                },
                                {
                                    // Network or stream errors hide the loader and show the
                                    // message, falling back to the exception text when it has
                                    // none.
                                    rxBus.publish(EventCheckStockLoader(false))
                                    mvpView?.setError(it.message ?: it.toString())
                                },
                                {}
                        )
        )
    }

    fun checkAvailableStock(saleData: Sale, goposOptions: GoposOptions, dictStok: HashMap<String, Stock>): String {
        return saleData.checkAvailableStock(context, goposOptions, dictStok)
    }

    fun savePayment(saleData: Sale, paymentMode: Int,
                    cashAmount: Double, bankAmount: Double, goposOptions: GoposOptions,
                    cashBankAccountSelected: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment?) {
        // Amount still owed after down payments and customer deposit, e.g. total 100000 + rounding
        // 0 - cash DP 20000 - bank DP 0 - deposit 10000 = 70000. Change is measured against this,
        // not the full total.
        val tagihan = saleData.Total + saleData.Rounding - saleData.CashDownPayment - saleData.BankDownPayment - saleData.calculatedCustomerDeposit

        if (paymentMode == Contants.BAYAR_TUNAI) {
            saleData.CashPaymentAmount = cashAmount
            // Change only arises from overpaying the remaining bill; an exact or short cash amount
            // leaves change at zero.
            if (saleData.CashPaymentAmount > tagihan) {
                saleData.Change = saleData.CashPaymentAmount - tagihan
            } else {
                saleData.Change = 0.0
            }
            saleData.BankPaymentAmount = 0.0
            saleData.BankAccountID = 0
            saleData.PaymentMode = Contants.BAYAR_TUNAI
            // A sale with no number yet takes the default cash account; an existing sale re-reads
            // the account from its stored device number so the original cash account is kept.
            if (saleData.SaleNumber.isEmpty()) {
                //getCashAccount
                val defaultCashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccount = defaultCashAccount
                saleData.CashAccountID = defaultCashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                val cashAccount = MasterCashBankAccount.getCashAccountByDevice(context, saleData.CashAccountDeviceNo)
                saleData.CashAccount = cashAccount
                saleData.CashAccountID = cashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
        } else if (paymentMode == Contants.BAYAR_EDC || paymentMode == Contants.BAYAR_TRANSFER
                || paymentMode == Contants.BAYAR_QR_STATIS) {
            //bayar edc/transfer/qr statis
            saleData.CashAccountID = 0
            saleData.CashPaymentAmount = 0.0
            saleData.Change = 0.0
            // Only new sales take this device's number; an existing sale keeps the device it was
            // first saved on.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccountDeviceNo = goposOptions.DeviceNo
            }
            var nBank = ""
            if (cashBankAccountSelected != null) {
                // Bank name, account number and account name joined with "#"; empty when no
                // account was selected.
                nBank = cashBankAccountSelected.BankName + "#" + cashBankAccountSelected.AccountNumber + "#" + cashBankAccountSelected.AccountName
            }
            saleData.CashBankAccountName = nBank

            saleData.BankPaymentAmount = bankAmount
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected
            saleData.PaymentMode = paymentMode
            saleData.AutoClearing = true

        } else {
            if (saleData.SaleNumber.isEmpty()) {
                //getCashAccount
                val defaultCashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccount = defaultCashAccount
                saleData.CashAccountID = defaultCashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                val cashAccount = MasterCashBankAccount.getCashAccountByDevice(context, saleData.CashAccountDeviceNo)
                saleData.CashAccount = cashAccount
                saleData.CashAccountID = cashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
            saleData.CashPaymentAmount = cashAmount
            saleData.BankPaymentAmount = bankAmount
            saleData.Change = 0.0
            var nBank = ""
            if (cashBankAccountSelected != null) {
                nBank = cashBankAccountSelected.BankName + "#" + cashBankAccountSelected.AccountNumber + "#" + cashBankAccountSelected.AccountName
            }
            saleData.CashBankAccountName = nBank
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected
            // digital payments encode the payment id after the mode, padded to two digits
            saleData.PaymentMode = digitalPayment?.let {
                if (it.digitalPaymentId <= 9)
                    (paymentMode.toString() + "0" + it.digitalPaymentId).toInt()
                else
                    (paymentMode.toString() + it.digitalPaymentId).toInt()
            } ?: paymentMode
            saleData.AutoClearing = true
            Log.d(TAG, "savePayment: $paymentMode")
        }

        // Without dining tables the pax count is meaningless and is reset to zero.
        if (!goposOptions.DiningTable) {
            saleData.Pax = 0
        }

        // Stock is checked against the server only when the stock module is on, StockMinus is 2
        // and the sale asks for it; otherwise payment is saved directly after the empty-sale
        // check.
        if(goposOptions.StockModule && goposOptions.StockMinus == 2 && saleData.needCekStock) {
            getStok(saleData, goposOptions, digitalPayment)
        }
        else {
            if (saleData.Details_Item.size > 0)
                savePaymentFinal(saleData, goposOptions, digitalPayment)
            else {
                mvpView?.setError("Produk tidak boleh kosong")
            }
        }
    }

    /**
     * Always passes true for the flag of the four-argument overload.
     */
    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions, digitalPayment: MasterDigitalPayment?) {
        this.savePaymentFinal(saleData, goposOptions, true, digitalPayment)
    }

}
