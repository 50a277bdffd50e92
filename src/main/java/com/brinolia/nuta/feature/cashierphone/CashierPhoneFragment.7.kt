package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.model.IUpdateListener
import javax.inject.Inject

class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {
    private var opsiMakanSelected: MasterOpsiMakan? = null
    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter

    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var paymentFragment: PaymentPhoneFragment? = null
    private var historyListFragment: HistoryListPhoneFragment? = null

    /**
     * Any call to setTotal, getSale or refreshTotalReceiptFragment before setSale throws, since
     * this is lateinit.
     */
    private lateinit var saleData:Sale

    private var saleBeingSplitted: Sale? = null

    private var isHistoryFragment = false

    private var diningTableDetails: ArrayList<SaleDiningTableDetail>? = null

    private var bankAccountSelected: MasterCashBankAccount? = null

    /**
     * Must be initialised before setSale runs on a sale with isSetTaxFromSale, or the lateinit
     * access throws.
     */
    private lateinit var listMasterTax : ArrayList<MasterTax>
    private lateinit var dictTaxByOpsimakan: HashMap<String, ArrayList<MasterTax>>

    override fun setSale(sale: Sale?) {
        if(sale != null){
            saleData = sale

            // Snapshot the deposit before any edit so later changes can be compared against the
            // amount the sale originally used.
            saleData.customerDepositUsedBeforeEdited = saleData.customerDeposit

            // Rebuild tax state from the stored sale instead of current master settings. Taxes are
            // matched by the key "RealTaxID.DeviceNo", e.g. tax 5 from device 2 gives "5.2".
            if (saleData.isSetTaxFromSale) {

                var temporaryDictTax = HashMap<String, MasterTax>()
                listMasterTax.forEach{
                    var keyTax = it.RealTaxID.toString() + "." + it.DeviceNo.toString()
                    temporaryDictTax.put(keyTax, it)
                }

                for(saleItemDetail in saleData.Details_Item) {
                    saleItemDetail.Details_Tax.forEach {
                        var keyTax = it.TaxID.toString() + "." + it.TaxDeviceNo.toString()
                        // The item key puts the device number first ("ItemDeviceNo.ItemID"), the
                        // reverse of the tax key order.
                        var keyTaxItemDetail = saleItemDetail.ItemDeviceNo.toString() + "." + saleItemDetail.ItemID.toString()
                        // A tax found on the sale but not in the master list is added as a
                        // deleted, non-global tax. It applies only to the items that carried it,
                        // so the totals can still be reproduced.
                        if(!temporaryDictTax.containsKey(keyTax)) {
                            var dictTaxFromSale = MasterTax()
                            dictTaxFromSale.RealTaxID = it.TaxID
                            dictTaxFromSale.DeviceNo = it.TaxDeviceNo
                            dictTaxFromSale.TaxName = it.TaxName
                            dictTaxFromSale.TaxPercent = it.TaxPercent
                            dictTaxFromSale.PriceIncludeTax = it.PriceIncludeTax
                            dictTaxFromSale.IsDeleted = true
                            dictTaxFromSale.ApplyToAllItems = false
                            dictTaxFromSale.ApplicableItems = keyTaxItemDetail
                            dictTaxFromSale.ListApplicableItemID.add(keyTaxItemDetail)
                            dictTaxFromSale.IsEnabled = true

                            listMasterTax.add(dictTaxFromSale)
                            temporaryDictTax.put(keyTax,dictTaxFromSale)
                        } else {
                            var existingDictTaxFromSale = temporaryDictTax[keyTax]
                            // Taxes created from the sale above collect every further item that
                            // used them, with no duplicates. For live master taxes only the
                            // include/exclude flag is taken from the sale.
                            if (existingDictTaxFromSale!!.IsDeleted) {
                                if (!existingDictTaxFromSale.ListApplicableItemID.contains(keyTaxItemDetail)) {
                                    existingDictTaxFromSale.ApplicableItems += ("," + keyTaxItemDetail)
                                    existingDictTaxFromSale.ListApplicableItemID.add(keyTaxItemDetail)
                                }
                            } else {
                                if (it.PriceIncludeTax != existingDictTaxFromSale.PriceIncludeTax) {
                                    existingDictTaxFromSale.PriceIncludeTax = it.PriceIncludeTax
                                }
                            }
                        }
                    }
                }

                // TaxEnableList is comma-separated. An entry with a dot must match the full
                // "RealTaxID.DeviceNo" key. An entry without one matches on RealTaxID alone.
                // Entries that fail to parse are skipped by the catch, and any tax not listed ends
                // up disabled.
                var listTaxEnabled = saleData.TaxEnableList
                var listTaxEnabledTemp = listTaxEnabled.split(",")
                listMasterTax.forEach { myTax ->
                    var isExist = false
                    listTaxEnabledTemp.forEach {
                        try {
                            if(it.contains(".")) {
                                var taxID = myTax.RealTaxID.toString() + "." + myTax.DeviceNo.toString()
                                if(taxID == it) {
                                    isExist = true
                                }
                            } else {
                                if (myTax.RealTaxID == it.toInt()) {
                                    isExist = true
                                }
                            }
                        } catch (_: Exception) {}

                    }
                    myTax.IsEnabled = isExist
                }

                // The per-option tax dictionary is only rebuilt when the sale carries a dining
                // option. Otherwise it keeps its earlier contents.
                var tmpSelectedMakan = saleData.opsiMakan
                if(tmpSelectedMakan != null) {
                    reloadTaxesByTypeDict()
                    dictTaxByOpsimakan = cashierPresenter.setDictFromSale(dictTaxByOpsimakan, tmpSelectedMakan, listMasterTax)
                }
            }



            // Keep the photo path the sale had before editing, in the same way as the deposit
            // above.
            saleData.pathBeforeEdited = saleData.notesPhotoPath

            receiptFragment?.setSale(saleData)
            if(paymentFragment != null) {
                // Only the down-payment mode of the payment screen needs the amount.
                // DownPaymentMode 1 is cash, and any other value is treated as bank.
                if (paymentFragment!!.getMode() == PaymentPhoneFragment.MODE._DOWNPAYMENT) {
                    if (saleData.DownPaymentMode != 1) {
                        paymentFragment?.setBankDownPayment(saleData.BankDownPayment)
                    }
                    else if(saleData.DownPaymentMode == 1){
                        paymentFragment?.setCashDownPayment(saleData.CashDownPayment)
                    }
                }
            }

            listItemPhoneFragment?.showFlayingButton()

            listItemPhoneFragment?.setSaleItemDetail(saleData.Details_Item)

            opsiMakanSelected = saleData.opsiMakan
            if(saleData.NamaOpsiMakan.isNotEmpty()){
                if(saleData.opsiMakan != null) {
                }
            }

            // biar terlihat customer dan waitress apabila bill dine in
            if(saleData.opsiMakan != null && saleData.opsiMakan!!.TipeOpsiMakan.toInt() == 1){
                receiptFragment?.setCustomerName(saleData.CustomerName)
                receiptFragment?.setWaitressName(saleData.WaitressName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
                // validate waitress module
                if(goposOptions.WaitressModule){
                    receiptFragment?.setWaitressName(saleData.WaitressName)
                    listItemPhoneFragment?.setWaitressName()
                }
            } else if(saleData.opsiMakan != null && saleData.opsiMakan!!.TipeOpsiMakan.toInt() == 2){
                receiptFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)

            } else if(saleData.opsiMakan != null && saleData.opsiMakan?.OjekOnline == true){
                receiptFragment?.setDriverName(saleData.DriverName)
                receiptFragment?.setNameCustomer(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setNamaDriver(saleData.DriverName)
            }else{
                receiptFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
            }

            // A fresh list, so changes to table details here do not alter the sale's own list
            // directly.
            diningTableDetails = ArrayList(saleData.Detail_DiningTable)

            populateRewardDiscountFromSale(saleData.Detail_Discount)

            // Totals are computed only after items, names, tables and reward discounts are in
            // place, since they all feed the calculation.
            cashierPresenter.countTotal(saleData, opsiMakanSelected, saleData.Details_Item, bankAccountSelected)

            afterSetTotal()
        }
    }

    /**
     * Clearing first drops entries left over from a previous sale before repopulating.
     */
    private fun reloadTaxesByTypeDict() {
        dictTaxByOpsimakan.clear()
        populateTaxByType()
    }

    override fun setSaleSplitted(sale: Sale?) {
        saleBeingSplitted = sale
    }

    /**
     * The payment screen gets what remains to pay. For example, total 100000, rounding 0, cash
     * down payment 20000, bank 0 and deposit 5000 give 75000. The receipt shows the full total.
     */
    override fun setTotal(total: Double) {
        saleData.Total = total
        receiptFragment?.setTotal(saleData.Total)
        paymentFragment?.setTotal(
                saleData.Total + saleData.Rounding -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit)

        if(!isTablet()) {
            // The second argument is true when the sale has any included or excluded tax values.
            listItemPhoneFragment?.setTotal(total, !(saleData.DetailExcludeTaxValues.isEmpty() && saleData.DetailIncludeTaxValues.isEmpty()))
        }
    }

    override fun saleItemChange(saleItemDetail: SaleItemDetail, previousQty: Double) {
        listItemPhoneFragment?.changeQuantity(saleItemDetail, previousQty)
    }

    override fun refreshTotalReceiptFragment() {
        receiptFragment?.setTotal(saleData.Total)
    }

    override fun getSale(): Sale {
        return saleData
    }

    override fun getSaleSplitted(): Sale? {
        return saleBeingSplitted
    }

    // Discounts with a negative device number are reward discounts
    private fun populateRewardDiscountFromSale(listSaleDiscountDetail: ArrayList<SaleDiscountDetail>) {
        listSaleDiscountDetail.filter{ it.DiscountDeviceNo < 0 }.forEach{
            // Reward discounts get IDs of 0 and keep only the negative device number from the sale
            // line, which is what marks them as rewards.
            var masterDiscount = MasterDiscount()
            masterDiscount.DiscountID = 0
            masterDiscount.DeviceNo = it.DiscountDeviceNo
            masterDiscount.RealDiscountID = 0
            masterDiscount.DiscountName = it.DiscountName
            masterDiscount.SynMode = 0
            masterDiscount.Discount = it.Discount
            masterDiscount.IsEnabled = true

            setDiscountReward(masterDiscount)
        }

        // Refresh once after all rewards are set, not per discount.
        paymentFragment?.refreshListDiscount()
    }

    fun changeToListItemFragment(){
        // Child 1 is the payment step. Only it is switched back to the item list.
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }
    }

    fun resumeEdtSearch(){
        listItemPhoneFragment?.focuseSearch()
    }

    private fun isReceiptShown(): Boolean {
        return requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE &&
                requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE
    }

    /**
     * Returns false when back was handled inside this screen and true to let the caller handle it.
     * Branch order matters: the flipper child is checked before the history flag.
     */
    override fun backPress(): Boolean {

        // Leaving payment resets the selected bank account and recalculates the sale before
        // returning to child 2.
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            Log.d("logd", "onback Cashier: 1")
            setBankAccount(MasterCashBankAccount())
            refreshSale { }
            paymentFragment?.onBackPressedHandle()
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            showMenuCashier(false)


            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 3 && isReceiptShown()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            showMenuCashier(true)
            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 3) {
            requireView().findViewById<FrameLayout>(R.id.frameRightDiscountList).gone()
            requireView().findViewById<FrameLayout>(R.id.frameLeft).visible()
            return false
        }
        else if(isHistoryFragment){
            if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2){
                historyListFragment?.onBackPressed()
                return false
            }else{
                Log.d("logd", "onback Cashier: 2 else")
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0

                return false
            }
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0 && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE) {
            showMenuCashier(true)
            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2 && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE){
            showMenuCashier(true)
            return false
        }
        return true
    }
}
