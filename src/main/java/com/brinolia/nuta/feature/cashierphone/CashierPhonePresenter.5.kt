package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventCheckStockLoader
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.util
import io.reactivex.android.schedulers.AndroidSchedulers

class CashierPhonePresenter(
    private val context: Context,
    val rxBus: RxBus,
    private val ws: InterfaceWS
) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    private fun refreshPromoFinalDiscount(saleData: Sale, promo: MasterPromo) {
        var find = false
        var discountItem: SaleDiscountDetail? = null
        for (item in saleData.Detail_Discount) {
            // Promo discounts are stored with the negated promo id, which keeps them apart from
            // ordinary discount ids; only the first match is removed.
            if (item.DiscountID == -promo.PromoID) {
                discountItem = item
                find = true
                break
            }
        }
        if (find) {
            saleData.FinalDiscount = ""
            saleData.Detail_Discount.remove(discountItem)
        }
    }

    private fun filterTaxByType(
        opsiMakanSelected: MasterOpsiMakan,
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        // Taxes are switched on per dining option key; a tax missing from the rule, or a key with
        // no rule, ends up disabled.
        var taxRule = (mvpView as CashierPhoneInterface).getDictTaxByType()[opsiMakanSelected.OpsiMakanKey()]
        for (x in listTax ?: arrayListOf()) {
            x.IsEnabled = taxRule?.firstOrNull {
                it.RealTaxID == x.RealTaxID && it.DeviceNo == x.DeviceNo

            }?.IsEnabled ?: false
        }
        // TaxEnableList is rebuilt from scratch as "RealTaxID.DeviceNo" pairs joined by commas;
        // the leading comma is cut off below and an empty list stays "".
        saleData.TaxEnableList = ""
        for (tax: MasterTax in (listTax ?: arrayListOf())) {
            if (tax.IsEnabled) {
                val key: String = "${tax.RealTaxID}.${tax.DeviceNo}"
                saleData.TaxEnableList += ",$key"
            }
        }
        if (saleData.TaxEnableList.isNotEmpty())
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
    }

    fun countTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        saleItemDetails: ArrayList<SaleItemDetail>,
        bankAccountSelected: MasterCashBankAccount?
    ) {
        val goposOptions = GoposOptions().getOptions(context)
        updateTotal(
            saleData,
            opsiMakanSelected,
            goposOptions,
            true,
            bankAccountSelected,
            {}
        )
    }

    private fun recoverBeforeEditedDetailItemData(sd: SaleItemDetail) {
        sd.DetailItemBeforeEdited.apply {
            sd.UnitPrice = unitPrice
            sd.SubTotal = subTotal
            sd.UnitPriceMarkupValue = unitMarkupValue
            // The percent is cleared when a fixed markup value is restored, since only one of the
            // two applies.
            sd.MarkupPercent =
                if (sd.UnitPriceMarkupValue != 0.0) 0.0 else sd.MarkupPercent
            sd.MarkupValue = markupValue
            sd.MarkupRounding = markupRounding
            sd.oldDataHasPercentMarkup = (markupPercent != 0.0)
            sd.ShareRevenueValue = shareRevenue
            sd.Discount = discount

            sd.Details_Modifier.forEach { sdm ->
                sdm.sidmBeforeEdited.apply {
                    sdm.ChoicePrice = choicePrice
                    sdm.ChoiceMarkupValue = choiceMarkupValue
                    sdm.ChoiceMarkupPercent = choiceMarkupPercent
                }
            }
        }
    }

    private fun getRoundingModifierPrice(sd: SaleItemDetail, i2Price: Double): Double {
        // MarkupRounding has the form "rule#type"; an empty string means no rounding and gives 0,
        // while a string without "#" throws.
        return if (sd.MarkupRounding.isEmpty()) 0.0
        else getRoundingValue(
            i2Price,
            sd.MarkupRounding.split("#")[0].toDouble(),
            sd.MarkupRounding.split("#")[1].toInt()
        )
    }

    private fun getRoundingPriceUnit(markupRoundingRule: String, unitPrice: Double): Double {
        val rule = util.FormattedStringToDouble(context, markupRoundingRule.split("#")[0])
        val type = markupRoundingRule.split("#")[1].toInt()

        return getRoundingValue(unitPrice, rule, type)
    }

    private fun separateChoicePriceFromUnitPrice(sd: SaleItemDetail, unitPrice: Double): Double {
        var i2: Double = unitPrice
        sd.Details_Modifier.forEach { m ->
            if (m.QtyChoice != 1.0 && m.QtyChoice != 0.0) {
                i2 -= m.QtyChoice * m.ChoicePrice
            } else {
                i2 -= m.ChoicePrice
            }
        }
        return i2
    }

    fun getStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment?,
        simpanOrder: Boolean = false
    ) {
        rxBus.publish(EventCheckStockLoader(true))
        disposables?.add(
            ws.getCurrentStok(goposOptions.OutletID).observeOn(
                AndroidSchedulers.mainThread()
            ).uiSubscribe(
                {
                    var message: String = ""
                    try {
                        rxBus.publish(EventCheckStockLoader(false))
                        // The elvis binds looser than ==, so this reads it.status ?: ("" == "OK");
                        // with a null status the left side is null, not a Boolean.
                        if (it.status ?: "" == "OK") {
                            val dictStok = HashMap<String, Stock>()
                            for (d in it.data) {
                                var st = Stock();
                                st.ItemID = d.itemID
                                st.ItemDeviceNo = d.itemDeviceNo
                                st.ItemName = d.`item`
                                st.Quantity = d.qty
                                // Balance starts equal to the fetched quantity, so the check can
                                // draw it down without losing the original figure.
                                st.Balance = d.qty
                                // Stock is keyed as "ItemID.ItemDeviceNo", the same dotted form
                                // used for tax keys; a repeated pair keeps the last row.
                                dictStok["${st.ItemID}.${st.ItemDeviceNo}"] = st
                            }
                            val stockMessage =
                                checkAvailableStock(saleData, goposOptions, dictStok)
                            if (stockMessage.isEmpty()) {
                                if (simpanOrder) {
                                    // When the view cannot report the simpan order mode, or throws
                                    // while doing so, the sale is cleared by default.
                                    val clearSale = try {
                                        mvpView?.getSimpanOrderMode()?.clearSale
                                            ?: true
                                    } catch (expt: Exception) {
                                        true
                                    }
                                    simpanOrder(goposOptions, saleData, clearSale)
                                } else {
                                    if (saleData.Details_Item.size > 0) {
                                        // With the digipay stock check enabled the QR is shown
                                        // instead of saving; saving is left to whatever follows
                                        // the QR screen.
                                        if (mvpView?.getCheckStokDigipayConfig()?.needCheck ?: false) {
                                            mvpView?.let { view ->
                                                view.showQrOnPaymentFragment(
                                                    mvpView?.getCheckStokDigipayConfig()
                                                        ?: CheckStokBeforeDigiPayDTO()
                                                )

                                            }
                                        } else savePaymentFinal(saleData, goposOptions, digitalPayment)


                                    } else {
                                        mvpView?.setError("Produk tidak boleh kosong")
                                    }
                                }
                            } else {
                                (mvpView as? CashierPhoneInterface)?.let { view ->
                                    view.showConfirm(stockMessage)

                                }
                            }
                        } else {
                            message = it.status ?: ""
                        }
                    } catch (ex: Exception) {
                        message = ex.toString()
                    }
                    // message is only set on a non-OK status or an exception, so the loader is
                    // hidden a second time and the error shown only in those cases.
                    if (message != "") {
                        rxBus.publish(EventCheckStockLoader(false))
                        (mvpView as? CashierPhoneInterface)?.let { view ->
                            view.setError(message)
                        }
                    }
                },
                {
                    (mvpView as? CashierPhoneInterface)?.let { view ->
                        view.setError(it.message ?: it.toString())
                    }
                    rxBus.publish(EventCheckStockLoader(false))
                },
                {}
            )
        )
    }

    fun checkAvailableStock(
        saleData: Sale,
        goposOptions: GoposOptions,
        dictStok: HashMap<String, Stock>
    ): String {
        var message: String = saleData.checkAvailableStock(context, goposOptions, dictStok)
        return message
    }

    fun savePayment(
        saleData: Sale,
        paymentMode: Int,
        cashAmount: Double,
        bankAmount: Double,
        goposOptions: GoposOptions,
        cashBankAccountSelected: MasterCashBankAccount?,
        digitalPayment: MasterDigitalPayment?
    ) {
        // The amount still owed is total plus rounding, less both down payments and the customer
        // deposit; for 100000 + 0 - 20000 - 0 - 10000 it is 70000.
        var sisabayar =
            (saleData.Total + saleData.Rounding) - saleData.CashDownPayment - saleData.BankDownPayment - saleData.getCalculatedCustomerDeposit()
        if (paymentMode == Contants.BAYAR_TUNAI) {
            //>Bayar Tunai
            saleData.CashPaymentAmount = cashAmount
            // Change is never negative: paying 50000 against 70000 owed leaves Change at 0.
            saleData.Change =
                if (saleData.CashPaymentAmount > sisabayar) saleData.CashPaymentAmount - sisabayar else 0.0;
            saleData.BankPaymentAmount = 0.0;
            saleData.BankAccountID = 0;
            saleData.PaymentMode = Contants.BAYAR_TUNAI

            // A new sale, with no SaleNumber yet, takes the default cash account; an existing one
            // keeps the account of its stored device.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                saleData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(
                    context,
                    saleData.CashAccountDeviceNo
                )
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
            //<Bayar Tunai
        } else if (paymentMode == Contants.BAYAR_EDC || paymentMode == Contants.BAYAR_TRANSFER
            || paymentMode == Contants.BAYAR_QR_STATIS
        ) {
            //>Bayar EDC/Transfer/QR Statis
            saleData.CashAccountID = 0
            saleData.CashPaymentAmount = 0.0
            saleData.Change = 0.0

            // The device number is only set for a new sale, so an edited sale keeps its original
            // one.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccountDeviceNo = goposOptions.DeviceNo
            }
            var accNo: String = ""
            if (cashBankAccountSelected != null) {
                // The bank account text is stored as "BankName#AccountNumber#AccountName", or
                // empty when no account is chosen.
                accNo =
                    "${cashBankAccountSelected.BankName}#${cashBankAccountSelected.AccountNumber}#${cashBankAccountSelected.AccountName}"
            }
            saleData.CashBankAccountName = accNo
            saleData.BankPaymentAmount = bankAmount
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.PaymentMode = paymentMode
            saleData.BankAccount = cashBankAccountSelected
            saleData.AutoClearing = true
            //<Bayar EDC/Transfer/QR Statis
        } else {
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                saleData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(
                    context,
                    saleData.CashAccountDeviceNo
                )
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }

            // In this mixed branch no change is given; cash and bank amounts are stored as passed
            // in.
            saleData.Change = 0.0
            saleData.CashPaymentAmount =
                cashAmount

            saleData.BankPaymentAmount = bankAmount
            var accNo: String = ""
            if (cashBankAccountSelected != null) {
                accNo =
                    "${cashBankAccountSelected.BankName}#${cashBankAccountSelected.AccountNumber}#${cashBankAccountSelected.AccountName}"
            }
            saleData.CashBankAccountName = accNo
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected

            // Digital payment id is appended to the payment mode, padded to two digits
            if (digitalPayment != null) {
                // The digital payment id is appended to the payment mode as two digits, so id 5
                // with mode 4 gives 405 and id 12 gives 412; an id of 100 or more would add a
                // third digit.
                if (digitalPayment.getDigitalPaymentId() <= 9) {
                    saleData.PaymentMode =
                        (paymentMode.toString() + "0" + digitalPayment.getDigitalPaymentId()).toInt()
                } else
                    saleData.PaymentMode =
                        (paymentMode.toString() + digitalPayment.getDigitalPaymentId()).toInt()
            } else {
                saleData.PaymentMode = paymentMode
            }
            saleData.AutoClearing = true
            Log.d(TAG, "savePayment: $paymentMode")
        }
        // Without dining tables the guest count is cleared.
        if (!goposOptions.DiningTable) {
            saleData.Pax = 0
        }
        // Only when the stock module is on, StockMinus is 2 and the sale asks for it, stock is
        // fetched before saving; saving then continues from the stock callback instead of here.
        if (goposOptions.StockModule && goposOptions.StockMinus == 2 && saleData.needCekStock) {
            getStok(saleData, goposOptions, digitalPayment)
        } else {
            if (saleData.Details_Item.size > 0) {
                savePaymentFinal(saleData, goposOptions, digitalPayment)
            } else {
                mvpView?.setError("Produk tidak boleh kosong")
            }
        }
    }
}
