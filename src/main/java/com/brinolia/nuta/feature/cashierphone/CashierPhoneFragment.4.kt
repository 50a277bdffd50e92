package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.delay

class CashierPhoneFragment: BaseFragment(),
    CashierPhoneInterface,
    InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang,
    IUpdateListener {

    private val TAG = "CashierFragment"

    private val TAG_MAIN_FRAGMENT = "main_fragment"
    internal val TAG_SECOND_RIGHT_FRAGMENT = "second_right_fragment"
    private val TAG_THIRD_RIGHT_FRAGMENT = "third_right_fragment"

    var saleData = Sale()
    private var bankAccountSelected: MasterCashBankAccount? = null
    private var masterCustomer: MasterCustomer? = null
    private var masterWaitress: MasterWaitress? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var totalTransaksi = 0.0
    private var CURRENT_TRANSACTION = 0

    //REFRESH FRAGMENT ONRESUME
    override fun onResume() {
        super.onResume()
        //refresh receipt (cart)
        if (isFragmentMainShown()) {
            receiptFragment?.refreshAdapter()
        }
    }

    override fun refreshSale(onSuccess: (() -> Unit)) {
        cashierPresenter.refresh(saleData, listener = object : MySaleListener {
            override fun onSuccess(sale: Sale, listDetailPromo: ArrayList<List<String>>) {
                // saleData is replaced and the receipt rebuilt only when TotalBeforeTax or Total
                // changed. The promo list is pushed and onSuccess is called on every refresh, even
                // when the totals are unchanged.
                if (sale.TotalBeforeTax != saleData.TotalBeforeTax || sale.Total != saleData.Total) {
                    saleData = sale
                    receiptFragment?.setData(sale)
                    receiptFragment?.reinitListItem()
                    afterSetTotal()
                }
                //SET LIST PROMO DATA
                receiptFragment?.setListDetailPromo(listDetailPromo)

                onSuccess()
            }

        })
    }

    //========================= UI ========================

    //VARIABLE FRAGMENT
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    var paymentFragment: PaymentPhoneFragment? = null

    override fun afterSetTotal() {
        Log.e(TAG, "afterSetTotal")
        //SET DISCOUNT FINAL
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            val finalDiscounts = arrayListOf<FinalDiscount>()
            var disc = ""
            var crs = ""
            var discV = ""
            var cR = ""
            // Each Detail_Discount entry becomes one receipt row. A percentage discount shows its
            // formatted rate next to the name, while a fixed discount shows the name alone. Both
            // show the value in Rp.
            for (discountData in saleData.Detail_Discount) {
                var finalDiscount = FinalDiscount()
                if (discountData.Discount.contains("%")) {
                    finalDiscount.DiscountName =
                        discountData.DiscountName + " " + discountData.getFormattedDiscount(
                            context
                        )
                    disc = "$disc\n${discountData.DiscountName} ${discountData.Discount}"//persen
                    crs = "$crs\n Rp"

                    finalDiscount.DiscountCurrency = " Rp"
                    discV = "$discV\n${
                        util.formatDecimalToPrice(
                            context,
                            discountData.DiscountValue
                        )
                    }"

                    finalDiscount.DiscountValue =
                        util.formatDecimalToPrice(context, discountData.DiscountValue)

                    cR = "$cR\n999.999.999"
                    finalDiscount.DiscountId = discountData.DiscountID
                    finalDiscount.DiscountDeviceNo = discountData.DiscountDeviceNo
                } else {
                    finalDiscount.DiscountName = discountData.DiscountName + " "
                    disc = "$disc\n${discountData.DiscountName} "

                    finalDiscount.DiscountCurrency = " Rp"
                    crs = "$crs\n Rp"



                    finalDiscount.DiscountValue =
                        util.formatDecimalToPrice(context, discountData.DiscountValue)
                    discV = "$discV\n${
                        util.formatDecimalToPrice(
                            context,
                            discountData.DiscountValue
                        )
                    }"


                    cR = "$cR\n999.999.999"
                    finalDiscount.DiscountId = discountData.DiscountID
                    finalDiscount.DiscountDeviceNo = discountData.DiscountDeviceNo
                }
                finalDiscounts.add(finalDiscount)
            }
            // When a final discount is set but has no detail entries, one row is shown. Its amount
            // is TotalBeforeTax minus TotalBeforeDiscount, for example 90000 - 100000 = -10000.
            if (finalDiscounts.size > 0) {
                setDiscounts(finalDiscounts)
            } else {
                setDiscount(
                    saleData.FinalDiscount,
                    saleData.TotalBeforeTax - saleData.TotalBeforeDiscount
                )
            }
        } else {
            setDiscount(
                "",
                0.toDouble()
            )
        }

        //SET PPN
        var tax_ = saleData.TotalBeforeTax
        val ppns = arrayListOf<Tax>()

        val ppns_ = arrayListOf<Tax>()
        // Both branches build the exclude and include tax rows the same way, so any change to the
        // row format must be made in both.
        if (saleData.TransactionID != 0) {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                // DetailExcludeTaxValues is read as a leading separator followed by "#"-separated
                // "name$value" pairs, so the first character is dropped before splitting. For
                // example, "#PPN$1000#Service$500" gives PPN 1000 and Service 500. A pair without
                // "$" or with a non-numeric value throws here.
                val str = saleData.DetailExcludeTaxValues.substring(1)
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    // Inserting at index 0 reverses the stored order of the taxes. The subtotal
                    // row added next then sits above them all.
                    ppns.add(0, pajak)
                }
                //ke 0

                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp "
                pajak.TaxValue = util.formatDecimalToPrice(context, tax_)
                ppns.add(0, pajak)

                //SET FOR RECEIPT
                setTaxs(ppns)
            } else {

                //SET FOR RECEIPT
                setTaxs(arrayListOf())
            }

            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val str =
                    saleData.DetailIncludeTaxValues.substring(
                        1
                    )
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns_.add(pajak)
                }
                // A single included tax is shown as one labelled row. With several, a header row
                // with empty currency and value is placed first and the taxes follow in stored
                // order.
                if (ppns_.size == 1) {
                    ppns_[0].TaxName = "Harga Sudah Termasuk ${ppns_[0].TaxName}"
                } else {
                    val pajak_ = Tax()
                    pajak_.TaxName = "Harga Sudah Termasuk Pajak"
                    pajak_.TaxCurrency = ""
                    pajak_.TaxValue = ""
                    ppns_.add(0, pajak_)
                }

                // The include-tax footer is hidden whether or not there are included taxes; the
                // rows go through setIncludeTaxs instead.
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ppns_)
            } else {

                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(arrayListOf())
            }

        } else {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                val str = saleData.DetailExcludeTaxValues.substring(1)
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns.add(0, pajak)
                }
                //ke 0

                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp "
                pajak.TaxValue = util.formatDecimalToPrice(context, tax_)
                ppns.add(0, pajak)
                //SET FOR RECEIPT
                setTaxs(ppns)
            } else {
                //SET FOR RECEIPT
                setTaxs(arrayListOf())
            }


            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val str =
                    saleData.DetailIncludeTaxValues.substring(
                        1
                    )
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns_.add(pajak)
                }
                if (ppns_.size == 1) {
                    ppns_[0].TaxName = "Harga Sudah Termasuk ${ppns_[0].TaxName}"
                } else {
                    val pajak_ = Tax()
                    pajak_.TaxName = "Harga Sudah Termasuk Pajak"
                    pajak_.TaxCurrency = ""
                    pajak_.TaxValue = ""
                    ppns_.add(0, pajak_)
                }
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ppns_)

            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(arrayListOf())
            }
        }
        Log.e(TAG, "endAfterSetTotal")
    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>) {
        // Only the newly added items are passed to countTotal, even though they are already
        // appended to Details_Item.
        saleData.Details_Item.addAll(saleItemDetails)
        receiptFragment?.setItems()
        cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            saleItemDetails,
            bankAccountSelected
        )
    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>, isTambahan: Boolean) {
        for (saleItem in saleItemDetails) {
            // Items are added through the receipt fragment, so nothing is added when it is not
            // attached. The total is then recounted over the whole item list, and afterSetTotal is
            // called directly.
            receiptFragment?.addItem(saleData, saleItem, true, CURRENT_TRANSACTION)
        }
        receiptFragment?.refreshAdapter()
        cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            ArrayList(saleData.Details_Item),
            bankAccountSelected
        )
        afterSetTotal()
    }

    override fun setBankAccount(bankAccount: MasterCashBankAccount?) {
        bankAccountSelected = bankAccount
        cashierPresenter.updateBankAccount(saleData, bankAccount)
        receiptFragment?.setSelectedBankAccount(bankAccountSelected)
    }

    override fun setCustomer(data: MasterCustomer?) {
        var customerFound = false
        if (data != null) {
            // Choosing a non-member customer removes applied reward items. It also clears a
            // reward-based final discount, because those rewards need a member.
            if (data.IsMember == 0) {
                cashierPresenter.refreshRewardItemApplied(getSale())
                if (getSale().isAnyRewardApplied) {
                    getSale().isAnyRewardApplied = false
                }
                if (getSale().isRewardDicountApplied) {
                    setFinalDiscount("", true)
                    getSale().isRewardDicountApplied = false
                }
            }
        }
        this.masterCustomer = data
        if (data != null) {
            saleData.CustomerName = data.CustomerName
            saleData.CustomerID = data.RealCustomerID
            saleData.CustomerDeviceNo = data.DeviceNo
            receiptFragment?.setCustomerName(data.CustomerName)
            receiptFragment?.setCustomerEmail(data.CustomerEmail)
            receiptFragment?.showSnackbarDeposit()
            if (listItemPhoneFragment != null) {
                listItemPhoneFragment?.setCustomerName(
                    data.CustomerName,
                    data.CustomerID
                )
                // customerFound is set only when the item list fragment exists. Without it, the
                // customer fields just copied into saleData are cleared again below.
                customerFound = true
            }
        }
        if (!customerFound) {
            saleData.CustomerID = 0
            saleData.CustomerName = ""
            receiptFragment?.setCustomerName("")
            receiptFragment?.setCustomerEmail("")
            listItemPhoneFragment?.setCustomerName("")
        }
        // The sale is refreshed after a customer change because member status can change promos
        // and totals.
        this.refreshSale {}
        receiptFragment?.refreshAdapter()
    }

    override fun setWaitress(data: MasterWaitress?) {
        this.masterWaitress = data
        if (data != null) {
            saleData.WaitressName = data.WaitressName
            saleData.WaitressID = data.RealWaitressID
            saleData.WaitressDeviceNo = data.DeviceNo
            // The early return keeps the waitress only when the receipt fragment is attached.
            // Otherwise execution falls through and the waitress fields are reset to empty and
            // zero.
            receiptFragment?.let {
                it.setWaitressName(data.WaitressName)
                return
            }
        }
        saleData.WaitressName = ""
        saleData.WaitressID = 0
        saleData.WaitressDeviceNo = 0
        receiptFragment?.setWaitressName("")
    }

    override fun setTotalTransaksi(totalTransaksi: Double) {
        receiptFragment?.setTotal(totalTransaksi)
    }


    override fun getCustomer(): MasterCustomer? {
        return masterCustomer
    }
    private fun isOjekOnlineWithAcc(): Boolean {
        var result = false
        if (saleData.opsiMakan != null) {
            // The match is case-sensitive: the eating option name must contain both "ojek" and
            // "Online", and AccountID must be non-zero.
            if (saleData.opsiMakan!!.OpsiMakan.contains("ojek") && saleData.opsiMakan!!.OpsiMakan.contains(
                    "Online"
                )) {
                if (saleData.opsiMakan!!.AccountID != 0) {
                    result = true
                }
            }
        }
        return result
    }
    private fun setPaymentToTransferOjol(paymentPhoneFragment: PaymentPhoneFragment, saleData: Sale) {
        val result = paymentPhoneFragment

        // A missing eating option falls back to account 0 and device 0.
        result.setBankAccount(saleData.opsiMakan?.AccountID ?: 0,
            saleData.opsiMakan?.AccountDeviceNo ?: 0
        )

    }

    private fun performPayment() {
        val isOjek = isOjekOnlineWithAcc()
        if (isOjek == true) {
            // The short delay gives the payment fragment time to be added under
            // TAG_SECOND_RIGHT_FRAGMENT. If it is still missing or is another type, nothing
            // happens.
            lifecycleScope.launchWhenResumed {
                delay(250L)
                val fragment = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
                if (fragment != null) {
                    if (fragment is PaymentPhoneFragment) {
                        setPaymentToTransferOjol(fragment, saleData)
                        showConfirmationDirectOjekPayment(fragment, saleData.opsiMakan?.AccountID ?: 0, saleData.opsiMakan?.AccountDeviceNo ?: 0)
                    }
                }
            }
        } else {
            this.refreshSale {
                // The amount due is the total plus rounding, minus down payments and customer
                // deposit. For example, 100000 + 0 - 20000 - 0 - 10000 = 70000.
                totalTransaksi = saleData.Total +
                        saleData.Rounding -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit
                paymentFragment?.setTotal(totalTransaksi)
                (view!!.findViewById(R.id.viewFlipper) as ViewFlipper).displayedChild = 1
            }
        }
    }
}
