package com.brinolia.nuta.feature.cashier

import android.content.DialogInterface
import android.util.Log
import android.widget.Button
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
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
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    private var saleData = Sale()
    private var paymentFragment: PaymentFragment? = null
    private var receiptFragment: ReceiptFragment? = null
    private var masterCustomer: MasterCustomer? = null
    private var masterWaitress: MasterWaitress? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var bankAccountSelected: MasterCashBankAccount? = null
    var totalTransaction: Double = 0.0
    private var CURRENT_TRANSACTION: Int = 0

    /**
     * Rebuilds the discount, exclude-tax and include-tax rows from saleData after the totals have
     * been counted, so it has to run after countTotal.
     */
    override fun afterSetTotal() {
        Log.e("CashierFragment", "afterSetTotal")
        // Blank, "0", "%" and "0%" all count as no final discount, and the discount area is
        // cleared with an empty label and zero amount.
        if (saleData.FinalDiscount.isNotEmpty() &&
                        (saleData.FinalDiscount != "0") &&
                        (saleData.FinalDiscount != "%") &&
                        (saleData.FinalDiscount != "0%")
        ) {
            val FinalDiscountPercentage = saleData.FinalDiscount
            var discMulti = ArrayList<FinalDiscount>()

            var discText = ""
            var discCurrency = ""
            var discValue = ""
            var discDisplay = ""
            for (i in 0 until saleData.Detail_Discount.size) {
                val sp = saleData.Detail_Discount[i]
                val discs = FinalDiscount()
                // Percentage discounts carry the formatted percentage in their name, while fixed
                // discounts show the name alone; both show the currency amount.
                if (sp.Discount.contains("%")) {
                    discs.DiscountName = "${sp.DiscountName} " + sp.getFormattedDiscount(context)
                    discText += "\n${sp.DiscountName} ${sp.Discount}"
                    discCurrency += "\n Rp"
                    discs.DiscountCurrency = " Rp"
                    discValue += "\n${util.formatDecimalToPrice(context, sp.DiscountValue)}"
                    discs.DiscountValue = util.formatDecimalToPrice(context, sp.DiscountValue)
                    discDisplay += "\n999.999.999"
                } else {
                    discs.DiscountName = "${sp.DiscountName} "
                    discText += "\n${sp.DiscountName} "
                    discs.DiscountCurrency = " Rp"
                    discCurrency += "\n Rp"
                    discs.DiscountValue = util.formatDecimalToPrice(context, sp.DiscountValue)
                    discValue += "\n${util.formatDecimalToPrice(context, sp.DiscountValue)}"
                    discDisplay += "\n999.999.999"
                }
                discMulti.add(discs)
            }

            // Per-item detail discounts take priority; the single final-discount line is shown
            // only when Detail_Discount is empty, with the amount taken as TotalBeforeTax minus
            // TotalBeforeDiscount.
            if (discMulti.size > 0) {
                setDiscounts(discMulti)
            } else {
                setDiscount(FinalDiscountPercentage, saleData.TotalBeforeTax - saleData.TotalBeforeDiscount)
            }
        } else {
            setDiscount("", 0.00)
        }

        val TotalBeforeTax: Double = saleData.TotalBeforeTax

        var TaxDatas = ArrayList<Tax>()
        var taxHaveInclude = ArrayList<Tax>()
        // Tax details are stored as "#name$value" entries
        if (saleData.TransactionID == 0) {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                // Renames the QRIS fee label and strips any "(rp)" suffix, case-insensitively,
                // before the names are shown, so a currency marker is not printed twice beside the
                // "Rp" column.
                saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true)
                                .replace("(rp)", "", true)
                // The stored string starts with '#', so the first character is dropped before
                // splitting; each entry is "name$value", e.g. "#PB1$1000#Service$500" gives two
                // rows. An entry without '$' or with a non-numeric value throws here.
                val lstTax = saleData.DetailExcludeTaxValues.substring(1).split("#")

                for (j in 0 until lstTax.size) {
                    val taxs = Tax()
                    val partTax = lstTax[j]
                    taxs.TaxName = "${partTax.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax.split("$")[1].toDouble())
                    TaxDatas.add(taxs)
                }

                val TotalBeforeTaxExcludeTax = Tax()
                TotalBeforeTaxExcludeTax.TaxName = "Total Sebelum Pajak "
                TotalBeforeTaxExcludeTax.TaxCurrency = "Rp"
                TotalBeforeTaxExcludeTax.TaxValue = util.formatDecimalToPrice(context, TotalBeforeTax)
                // The pre-tax subtotal row is inserted last at index 0, so it always heads the
                // exclude-tax list.
                TaxDatas.add(0, TotalBeforeTaxExcludeTax)
                setTaxs(TaxDatas)
            } else {
                setTaxs(ArrayList())
            }

            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val lstTax2 = saleData.DetailIncludeTaxValues.substring(1).split("#")
                for (k in 0 until lstTax2.size) {
                    val taxs = Tax()
                    val partTax2 = lstTax2[k]
                    taxs.TaxName = "${partTax2.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax2.split("$")[1].toDouble())
                    taxHaveInclude.add(taxs)
                }
                // A single include-tax entry is labelled inline; with several, a blank header row
                // with no currency or value is put first and the entries are listed under it.
                if (taxHaveInclude.size == 1) {
                    taxHaveInclude[0].TaxName = "Harga Sudah Termasuk ${taxHaveInclude[0].TaxName}"
                } else {
                    val NoneTax = Tax()
                    NoneTax.TaxName = "Harga Sudah Termasuk Pajak :"
                    NoneTax.TaxCurrency = ""
                    NoneTax.TaxValue = ""
                    taxHaveInclude.add(0, NoneTax)
                }
            receiptFragment?.hideFooterIncludeTax()
            setIncludeTaxs(taxHaveInclude)
            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ArrayList())
            }
        } else {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true)
                                .replace("(rp)", "", true)
                val lstTax = saleData.DetailExcludeTaxValues.substring(1).split("#")

                for (j in 0 until lstTax.size) {
                    val taxs = Tax()
                    val partTax = lstTax[j]
                    taxs.TaxName = "${partTax.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax.split("$")[1].toDouble())
                    // Unlike the unsaved branch, saved transactions insert each exclude-tax row at
                    // the front, so the rows come out in reverse of their stored order, still
                    // under the "Total Sebelum Pajak" row added after the loop.
                    TaxDatas.add(0, taxs)
                }

                val TotalBeforeTaxExcludeTax = Tax()
                TotalBeforeTaxExcludeTax.TaxName = "Total Sebelum Pajak "
                TotalBeforeTaxExcludeTax.TaxCurrency = "Rp"
                TotalBeforeTaxExcludeTax.TaxValue = util.formatDecimalToPrice(context, TotalBeforeTax)
                TaxDatas.add(0, TotalBeforeTaxExcludeTax)
                setTaxs(TaxDatas)
            } else {
                setTaxs(ArrayList())
            }

            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val lstTax2 = saleData.DetailIncludeTaxValues.substring(1).split("#")
                for (k in 0 until lstTax2.size) {
                    val taxs = Tax()
                    val partTax2 = lstTax2[k]
                    taxs.TaxName = "${partTax2.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax2.split("$")[1].toDouble())
                    taxHaveInclude.add(taxs)
                }
                if (taxHaveInclude.size == 1) {
                    taxHaveInclude[0].TaxName = "Harga Sudah Termasuk ${taxHaveInclude[0].TaxName}"
                } else {
                    val NoneTax = Tax()
                    NoneTax.TaxName = "Harga Sudah Termasuk Pajak :"
                    NoneTax.TaxCurrency = ""
                    NoneTax.TaxValue = ""
                    taxHaveInclude.add(0, NoneTax)
                }
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(taxHaveInclude)
            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ArrayList())
            }
        }

        Log.e("CashierFragment", "endAfterSetTotal")
    }

    /**
     * Appends the new details to the sale, clears the receipt list and lets the presenter recount
     * from the passed items only.
     */
    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>) {
        saleData.Details_Item.addAll(saleItemDetails)
        this.receiptFragment?.setItems(arrayListOf())
        this.cashierPresenter.countTotal(
                saleData,
                opsiMakanSelected,
                saleItemDetails,
                bankAccountSelected
        )
    }
    /**
     * Adds each item to the receipt view, then recounts over a copy of every item already in the
     * sale and rebuilds the discount and tax rows.
     */
    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>, isTambahan: Boolean) {
        for (s in saleItemDetails) {
            this.receiptFragment?.addItem(saleData, s, true, CURRENT_TRANSACTION)
        }
        this.receiptFragment?.refreshAdapter()
        this.cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            ArrayList(saleData.Details_Item),
            bankAccountSelected
        )
        afterSetTotal()
    }

    override fun setCustomer(data: MasterCustomer?) {
        // A non-member customer cannot keep rewards: applied reward items are refreshed, the
        // reward flags are cleared, and a reward-based final discount is removed before the sale
        // and receipt are redrawn. A null customer skips this block.
        val removeInvalidReward = data?.IsMember == 0
        if (removeInvalidReward) {
            cashierPresenter.refreshRewardItemApplied(getSale())
            if (getSale().isAnyRewardApplied) getSale().isAnyRewardApplied = false
            if (getSale().isRewardDicountApplied) {
                setFinalDiscount("", true)
                getSale().isRewardDicountApplied = false
            }
            refreshSale()
            receiptFragment?.refreshAdapter()
        }

        this.masterCustomer = data
        // Without a receipt view the customer is cleared as well
        data?.let {
            Log.e("setcustomer", "1")
            this.saleData.CustomerName = data.CustomerName
            this.saleData.CustomerID = data.RealCustomerID
            this.saleData.CustomerDeviceNo = data.DeviceNo
            receiptFragment?.setButtonCustomer(data.CustomerName)
            this.receiptFragment?.showSnackbarDeposit()
        } ?: run {
            Log.e("setcustomer", "2")
            this.saleData.CustomerID = 0
            this.saleData.CustomerName = ""
            this.receiptFragment?.setButtonCustomer(getString(R.string.pelanggan))
        }
    }

    override fun setWaitress(data: MasterWaitress?) {
        this.masterWaitress = data
        // Without a receipt view the waitress is cleared as well
        data?.let {
            Log.e("setwaitress", "1")
            this.saleData.WaitressName = data.WaitressName
            this.saleData.WaitressID = data.RealWaitressID
            this.saleData.WaitressDeviceNo = data.DeviceNo
            this.receiptFragment?.setButtonWaitress(data.WaitressName)
        } ?: run {
            Log.e("setwaitress", "2")
            this.saleData.WaitressID = 0
            this.saleData.WaitressName = ""
            this.receiptFragment?.setButtonWaitress("Pelayan")
        }
    }

    override fun getCustomer(): MasterCustomer? {
        return masterCustomer
    }

    override fun buttonPay() {
        // Returns early when the layout has no view flipper, so the payment mode is neither set
        // nor reset.
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper) ?: return
        paymentFragment?.setMode(PaymentFragment.MODE._PAYMENT)
        this.paymentFragment?.resetPayment()

        performPayment()
    }

    private fun showConfirmationDirectOjekPayment(fp: Fragment, accId: Int, accDevNo: Int) {
        val account = cashierPresenter.getBankAccount(accId, accDevNo)
        util.ConfirmCancelable(
                context,
                "Konfirmasi",
                "Pembayaran dengan total ${(saleData.Total + saleData.Rounding - saleData.calculatedCustomerDeposit).toRp(
                        requireContext(),
                        true
                )} akan masuk ke ${account?.BankName} ${account?.AccountNumber} ${account?.AccountName} ?",
                "Ya, Simpan",
                "Tidak",
                DialogInterface.OnClickListener { d, _ ->
                    directPaymentOjol(fp)
                    d.dismiss()
                },
                DialogInterface.OnClickListener { d, i ->
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
                            .setDisplayedChild(1)
                    d.dismiss()
                }
        )
    }

    /**
     * Sends the payment by clicking the pay button of the given fragment; if the fragment, its
     * view or the button is missing, nothing happens.
     */
    private fun directPaymentOjol(fp: Fragment?) {
        fp?.view?.findViewById<Button>(R.id.btnBayar)?.callOnClick()
    }

}
