package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class CashierFragment :
    BaseFragment(),
    CashierInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener,

    PilihCetakUlangDialog.interfaceCetakUlang,
    IUpdateListener {



    private var isHistoryFragment: Boolean = false
    private var listItemFragment: ListItemFragment? = null
    private var receiptFragment: ReceiptFragment? = null
    private var paymentFragment: PaymentFragment? = null
    private var saleBeingSplitted: Sale? = null
    private var opsiMakanFirst: MasterOpsiMakan? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var masterCustomer: MasterCustomer? = null
    private var masterArea: MasterArea? = null
    private var bankAccountSelected: MasterCashBankAccount? = null
    @Inject
    lateinit var cashierPresenter: CashierPresenter
    private var saleData: Sale = Sale()
    private var diningTableDetails = ArrayList<SaleDiningTableDetail>()
    private var listMasterDiscount = ArrayList<MasterDiscount>()
    private var listMasterTax = ArrayList<MasterTax>()
    private var DictTaxByOpsimakan = HashMap<String, ArrayList<MasterTax>>()
    companion object{
        private var needCustomerCheck = false
    }

    /**
     * Resets this screen to a new empty sale stamped with the current date and time; reward
     * discounts are cleared, master discounts are disabled and every tax from
     * cashierPresenter.loadTax() is enabled.
     */
    override fun clearSale() {
        paymentFragment?.setMode(PaymentFragment.MODE._INIT)
        receiptFragment?.setCustInOrder(CustInOrder(false, ""))
        needCustomerCheck = false
        saleData = Sale()
        saleData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        saleData.CreatedTime = util.GetTanggalJamNow().Jam
        saleBeingSplitted = null
        setDiscountReward(null)
        refreshSaleDiscountReward()
        listMasterDiscount.forEach { d -> d.IsEnabled = false }
        listMasterTax = cashierPresenter.loadTax()
        listMasterTax.forEach { d ->
            d.IsEnabled = true


            // Each enabled tax is appended as ",RealTaxID.DeviceNo"; with taxes 3/device 1 and
            // 5/device 2 the list reads ",3.1,5.2" before the leading comma is cut.
            saleData.TaxEnableList = saleData.TaxEnableList + "," + d.RealTaxID + "." + d.DeviceNo
        }
        // The guard keeps substring(1) from throwing when no tax was loaded and the list is still
        // empty.
        if (saleData.TaxEnableList.isNotEmpty())
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)

        // Runs after listMasterTax is reloaded and enabled, so the per-dining-option dictionary is
        // rebuilt from the fresh tax list.
        reloadTaxByTypeDict()
        SaleNotDownloaded.unloadSale(context)
        if (isHistoryFragment) {
            saleData.IsReadOnly = true
        }
        diningTableDetails.clear()
        // view!! throws if this runs after the fragment's view has been destroyed.
        view!!.findViewById<Button>(R.id.btnTable)?.text = ""
        view!!.findViewById<Button>(R.id.btnCustomer)?.text = ""
        view!!.findViewById<Button>(R.id.btnWaitress)?.text = ""
        view!!.findViewById<EditText>(R.id.etDriver)?.setText("")
        view!!.findViewById<EditText>(R.id.etPemesan)?.setText("")
        receiptFragment?.setTagOpsiMakanDefault()
        masterCustomer = null
        masterArea = null
        Log.e("CashierFragment", "Clear Sale will Count Total")
        Log.e("CashierFragment", "Clear Sale will delete data in receipt fragment")
        receiptFragment?.deleteData()
        Log.e("CashierFragment", "Clear Sale will reset payment")
        paymentFragment?.resetPayment()
        listItemFragment?.hideFlayingButton()

        // Only when the second flipper page is showing is the view flipped back to the first page
        // and focus moved to item search.
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            listItemFragment?.focuseSearch()
        }
        // Runs last, after every field, fragment and list has been reset to the new empty sale.
        refreshSale()
    }


    override fun callBtnClearSale() {
        if (listItemFragment!=null) {
            listItemFragment?.btnClearSaleAction()
        }

    }

    override fun checkIsHistory(): Boolean {
        return isHistoryFragment
    }


    fun tes(){
        var a = MasterCustomer()
        a.CustomerName = "Andi"

        var b = MasterCustomer()
        b.CustomerName = "Budi"

        Log.e("TesObjectA",a.CustomerName )
        Log.e("TesObjectB",b.CustomerName )
    }

    /**
     * A null sale leaves the current sale and every fragment untouched; only the edit notice is
     * updated.
     */
    override fun setSale(sale: com.brinolia.nuta.dataclass.Sale?) {

        setNotifChangeEdit(isSaleEditedFromHistory())
        if (sale != null) {
            saleData = sale
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            // Snapshots the deposit and photo path as they were before editing so later edits can
            // be compared against them.
            sale.customerDepositUsedBeforeEdited = sale.customerDeposit
            if (sale.isSetTaxFromSale)
                setTaxFromSale(sale, listMasterTax)
            sale.pathBeforeEdited = sale.notesPhotoPath
            receiptFragment?.setSale(sale)
            if (paymentFragment?.mode== PaymentFragment.MODE._DOWNPAYMENT){
                // DownPaymentMode 1 restores the cash down payment and any other mode restores the
                // bank down payment; both only apply while payment is in down-payment mode.
                if (sale.DownPaymentMode!=1){
                    paymentFragment?.setBankDownPayment(sale.BankDownPayment)
                }else{
                    if (sale.DownPaymentMode ==1){
                        paymentFragment?.setCashDownPayment(sale.CashDownPayment)
                    }
                }
            }
            listItemFragment?.showFlayingButton()
//            PILIHAN MAKAN
            opsiMakanSelected = sale.opsiMakan
            val opsimakan = sale.NamaOpsiMakan
            // A sale with no dining option name falls back to the first dining option's name, or
            // "" when none is known.
            if(opsimakan.isEmpty()){
                if (receiptFragment != null){
                    val tagOpsiMakan =  opsiMakanFirst?.NamaOpsiMakan ?: ""
                    receiptFragment?.setTagOpsiMakan(tagOpsiMakan)
                }
            }else{
                if (sale.opsiMakan != null){
                    receiptFragment?.setTagOpsiMakan(sale.NamaOpsiMakan)
                }
            }

            // TipeOpsiMakan 1 also shows the dining table when that option is on; online-ride
            // options show driver and orderer fields instead of customer and waitress buttons.
            if(sale.opsiMakan != null && sale.opsiMakan.TipeOpsiMakan == 1 ){
                Log.e("satu","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
                if (goposOptions.DiningTable) {
                    receiptFragment?.setButtonLabel(sale.DiningTable)
                }
            }else if (sale.opsiMakan != null && sale.opsiMakan.TipeOpsiMakan == 2){
                Log.e("dua","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
            }else if(sale.opsiMakan != null && sale.opsiMakan.OjekOnline){
                Log.e("tiga","true")
                receiptFragment?.setEtDriver(sale.DriverName)
                receiptFragment?.setEtPemesan(sale.CustomerName)
            }
            else {
                Log.e("tiga","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
            }

            // Copied into a new list so changes here do not alter the sale's own table list.
            diningTableDetails = ArrayList(sale.Detail_DiningTable)



//   Discount

            val listDiscount = sale.Detail_Discount
            populateRewardDiscountFromSale(listDiscount)


            // The total is recomputed only after taxes, dining option and reward discounts are
            // restored from the sale.
            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)
            afterSetTotal()


        }



    }

    /**
     * Only discount lines with a negative DiscountDeviceNo are rebuilt as reward discounts;
     * toInt() throws if that value is not a whole number.
     */
    private fun populateRewardDiscountFromSale(detildiscount: ArrayList<SaleDiscountDetail>) {
        val listDiskonReward = ArrayList<SaleDiscountDetail>()

        detildiscount.forEach { d ->
            if (d.DiscountDeviceNo.toInt() < 0) {
                listDiskonReward.add(d)
            }
        }
        listDiskonReward.forEach { d ->
            val dsi = MasterDiscount()
            dsi.DiscountID = 0
            dsi.DeviceNo = d.DiscountDeviceNo.toInt()
            dsi.RealDiscountID = 0
            dsi.DiscountName = d.DiscountName
            dsi.SynMode = 0
            dsi.Discount = d.Discount
            dsi.IsEnabled = true
            setDiscountReward(dsi)
        }
        paymentFragment?.refreshListDiscount()
    }

    /**
     * Taxes named on sale items but missing from the master list are added as deleted taxes bound
     * only to those items, keyed "TaxID.DeviceNo"; item keys use "ItemDeviceNo.ItemID", e.g.
     * "2.15".
     */
    override fun setTaxFromSale(sale: Sale, listMasterTax: ArrayList<MasterTax>) {
        val mapMasterTax = HashMap<String,MasterTax>()
        listMasterTax.forEach {
            val grupID = it.RealTaxID.toString()+"."+it.DeviceNo.toString()
            mapMasterTax[grupID] = it
        }
        sale.Details_Item.forEach { item ->
            item.Details_Tax.forEach { itemTax ->
                val grupID = itemTax.TaxID.toString()+"."+itemTax.TaxDeviceNo.toString()
                val itemID = item.ItemDeviceNo.toString()+"."+item.ItemID.toString()

                if (!mapMasterTax.containsKey(grupID)){
                    var mt = MasterTax()
                    mt.RealTaxID = itemTax.TaxID
                    mt.DeviceNo = itemTax.TaxDeviceNo
                    mt.TaxName = itemTax.TaxName
                    mt.TaxPercent = itemTax.TaxPercent
                    mt.PriceIncludeTax = itemTax.PriceIncludeTax
                    mt.IsDeleted = true
                    mt.ApplyToAllItems = false
                    mt.ApplicableItems = itemID
                    mt.ListApplicableItemID.add(itemID)
                    mt.IsEnabled = true
                    listMasterTax.add(mt)
                    mapMasterTax[grupID] = mt
                }else{
                    val mt = mapMasterTax[grupID]!!
                    // A deleted tax collects each item that carries it once; a live tax only takes
                    // the item's PriceIncludeTax setting.
                    if (mt.IsDeleted){
                        if (!mt.ListApplicableItemID.contains(itemID)) {
                            mt.ApplicableItems = mt.ApplicableItems + "," + itemID
                            mt.ListApplicableItemID.add(itemID)
                        }
                    }
                    else{
                        if (itemTax.PriceIncludeTax != mt.PriceIncludeTax) {
                            mt.PriceIncludeTax = itemTax.PriceIncludeTax
                        }
                    }
                }

            }
        }
        // Entries may be "RealTaxID.DeviceNo" or a bare RealTaxID; a bare entry matches any
        // device. Entries that fail to parse are skipped by the empty catch.
        val taxList = saleData.TaxEnableList.split(",")


        listMasterTax.forEach {
            var find = false
            for (s in taxList){
                try {
                    if (s.contains(".")){
                        if (it.RealTaxID.toString()+"."+it.DeviceNo.toString() == s)
                            find = true
                    }else{
                        if (it.RealTaxID == s.toInt())
                            find=true
                    }
                }catch (e:Exception){}

            }
            // A tax stays enabled only if the sale's TaxEnableList names it, so taxes added above
            // are disabled unless listed.
            it.IsEnabled = find
        }

        val osm = sale.opsiMakan
        if (osm != null){
            reloadTaxByTypeDict()
            // The dictionary is rebuilt first and then overlaid with the sale's taxes for its
            // dining option.
            DictTaxByOpsimakan = cashierPresenter.setDictFromSale(DictTaxByOpsimakan,osm,listMasterTax)

        }

    }

    override fun failedOpenCashDrawer(printBytes: ByteArray, macAddress: String) {
        // The retry dialog waits until the fragment is resumed, so it is not built while the
        // fragment is in the background.
        lifecycleScope.launchWhenResumed {
            AlertDialog.Builder(requireContext())
                .setMessage("Failed to open the cash drawer")
                .setPositiveButton("Retry") { _, _ ->
                    cashierPresenter.openCashDrawer(printBytes, macAddress)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun reloadTaxByTypeDict() {
        DictTaxByOpsimakan.clear()
        populateTaxByType()
    }

    override fun setSaleSplitted(sale: Sale?) {
        this.saleBeingSplitted = sale
    }

    /**
     * The payment screen gets what is still owed: total plus rounding, less cash and bank down
     * payments and the customer deposit. Total 100000, rounding 500, cash down payment 20000 and
     * deposit 10000 leave 70500.
     */
    override fun setTotal(total: Double) {
        saleData.Total = total

        receiptFragment?.setTotal(saleData.Total)
        paymentFragment?.setTotal(
            saleData.Total + saleData.Rounding - saleData.CashDownPayment
                - saleData.BankDownPayment - saleData.calculatedCustomerDeposit
        )
    }
}
