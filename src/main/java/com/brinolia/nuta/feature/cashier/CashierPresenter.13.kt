package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CashierPresenter constructor(private val context: Context, internal val rxBus: RxBus) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface  {


    private var isReceipt = false
    private var lastSaleNumber: String? = null

    private fun executeBTPrint2(macAdress: String, customPrinterSocket: CustomPrinterSocket, data: ArrayList<ByteArray>, printFrom: Int) {
        val bs = PrintExecutionUtils.generateMergedBytes(data)
        // The loader is shown before sending. Afterwards it is hidden with a success or failure
        // flag that depends on the executor's status.
        executeBTPrint2PublishBTLoaderEvent(printFrom, this, true, false)
        PrinterBTExecutor().execute(false ,bs, customPrinterSocket) { status ->
            if(status) executeBTPrint2PublishBTLoaderEvent(printFrom, this, false, true)
            else {
                executeBTPrint2PublishBTLoaderEvent(printFrom, this, false, false)
                // When a Bluetooth print fails, the merged bytes, printer address and last sale
                // number are published. This lets a listener retry or report the failure with the
                // same data.
                rxBus.publish(EventPrintFailed(printFrom, lastSaleNumber, bs, macAdress, isReceipt))
            }
        }
    }
    fun simpanOrder(goposOptions: GoposOptions, data: Sale, withClear: Boolean = true) {

        if (data.Details_Item.size > 0) {


            // Saving an order always marks it pending. Pax is reset to 0 when dining tables are
            // off, so a stale guest count is not stored.
            data.Pending = true
            if (!goposOptions.DiningTable) {
                data.Pax = 0
            }

            val sourceString = if (mvpView?.isFragmentHistory() == true) "FH" else ""
            // A TransactionID of 0 means the sale is not stored yet, so it is inserted. Any other
            // value updates the existing record.
            if (data.TransactionID == 0) {
                Log.e(
                    "addsale",
                    "${sourceString}Customer " + data.CustomerName + data.Total + " In Use?"
                )
                val error = data.addSale(context)
                // An empty error string from addSale or updateSale means success. Any other text
                // is shown to the user and nothing is printed or cleared.
                if (error.isEmpty()) {
                    val saleAfter = mvpView?.getSaleSplitted()
                    saleAfter?.let {
                        // The split-off sale is totalled and saved on the IO dispatcher, outside
                        // the call. The shared split sale is cleared only if that work completes
                        // without throwing. On failure it stays set and the exception is swallowed
                        // by runCatching.
                        CoroutineScope(Dispatchers.IO).launch {
                            runCatching {
                                val goposOptionCustomPrice = GoposOptions().getOptions(context)
                                updateTotal(saleAfter, null, goposOptionCustomPrice, withUpdateUI = false, bankAccount = null, onSuccess = {})
                            }.onSuccess {
                                saleAfter.updateSale(context)
                                mvpView?.setSaleSplitted(null)
                            }
                        }
                    }

                    Log.e("FSimpanOrder", "Next")
                    rxBus.publish(EventPendingSale(true))
                    // Printing and clearing run right after the main sale is saved. They do not
                    // wait for the background save of the split sale.
                    preparePrint(false, data, goposOptions, false, true)
                    if(withClear) {
                        mvpView?.clearSale()
                    }else{
                        // When the cart is kept, the sale is reloaded by TransactionID so the
                        // event carries the stored copy. That copy has its details sorted by
                        // detail number and order printing suppressed.
                        callEventSetsale(data)
                    }
                    // The top-up balance warning is checked only after a new sale is added, not
                    // after an update.
                    checkWarningTopUpBalance()
                } else mvpView?.setError(error)
            } else {
                Log.e(
                    "updatesale",
                    "${sourceString}Customer " + data.CustomerName + data.Total + " In Use?"
                )
                val error = data.updateSale(context)
                if (error.isEmpty()) {
                    val saleAfter = mvpView?.getSaleSplitted()
                    saleAfter?.let {
                        CoroutineScope(Dispatchers.IO).launch {
                            runCatching {
                                val goposOptionCustomPrice = GoposOptions().getOptions(context)
                                updateTotal(saleAfter, null, goposOptionCustomPrice, withUpdateUI = false, bankAccount = null, onSuccess = {})
                            }.onSuccess {
                                saleAfter.updateSale(context)
                                mvpView?.setSaleSplitted(null)
                            }
                        }
                    }

                    Log.e("FSimpanOrder2", "Next")
                    rxBus.publish(EventPendingSale(false))
                    preparePrint(false, data, goposOptions, false, true)
                    if(withClear) {
                        mvpView?.clearSale()
                    }else{
                        callEventSetsale(data)
                    }
                } else mvpView?.setError(error)
            }

        } else mvpView?.setError("Produk tidak boleh kosong")
    }

    private fun checkWarningTopUpBalance() {
        val goposOption = GoposOptions().getOptions(context)
        // The warning applies only under per-transaction billing, and only when the remaining
        // top-up balance is below the warning threshold.
        if(goposOption.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION &&
            goposOption.WarningBalance > goposOption.TopUpBalance){
            mvpView?.setError("Saldo top up Anda sisa Rp ${goposOption.TopUpBalance}, silahkan topup via nutacloud")
        }
    }


    private fun callEventSetsale(data: Sale) {
        val sale = Sale().getSaleByID(context, data.TransactionID)
        sale.skipCetakPesanan = true
        sale.Details_Item.sortWith(Sale.DetailNumber_SaleItemDetail())
        rxBus.publish(EventSetSale(sale))
    }


    fun reCalculateSaleMarkup(sale: Sale) {
        repo.reCalculateMarkupSale(sale)
    }


    private fun setFlagForPendingSale(sale: Sale) {
        repo.setSaleBeforeEdited(sale)
    }

    /**
     * The map is keyed by OpsiMakanKey and covers only active meal options. Each key holds the
     * taxes for that meal type.
     */
    fun populateTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        val dict = HashMap<String, ArrayList<MasterTax>>()

        for(opsiMakan in MasterOpsiMakan.getListOpsiMakanAktif(context)){
            val key = opsiMakan.OpsiMakanKey()
            dict[key] = MasterTax.getTaxByType(context, opsiMakan)
        }

        return dict
    }

    // Adds missing taxes to the selected meal option (enabled) and to the other active
    // meal options (disabled), then copies the enabled flags from masterTaxs.
    fun setDictFromSale(dict: HashMap<String, ArrayList<MasterTax>>, opsiMakanSelected: MasterOpsiMakan, masterTaxs: ArrayList<MasterTax>): HashMap<String, ArrayList<MasterTax>> {

        val targetKey = opsiMakanSelected.OpsiMakanKey()

        val opsiMakanAktif = MasterOpsiMakan.getListOpsiMakanAktif(context).filter { item -> item.OpsiMakanKey() != targetKey }

        val listEnabledTax = masterTaxs.filter { item -> item.IsDeleted && item.IsEnabled}

        if(listEnabledTax.isNotEmpty()){
            if(dict.containsKey(targetKey)){
                for(tax in listEnabledTax){
                 // Taxes are matched on RealTaxID together with DeviceNo, so the same RealTaxID
                 // from another device counts as a different tax and gets its own entry.
                 val tax1 = dict[targetKey]?.firstOrNull { taxDict -> tax.RealTaxID == taxDict.RealTaxID && tax.DeviceNo == taxDict.DeviceNo }
                    if(tax1 == null) {
                        val item = MasterTax()
                        item.RealTaxID = tax.RealTaxID
                        item.DeviceNo = tax.DeviceNo
                        item.TaxName = tax.TaxName
                        item.TaxPercent = tax.TaxPercent
                        item.PriceIncludeTax = tax.PriceIncludeTax
                        item.ApplyToAllItems = false
                        item.ApplicableItems = tax.ApplicableItems
                        // The copy applies to listed items only. Its own ApplicableItems value is
                        // also added to ListApplicableItemID, so that list holds at least that one
                        // entry.
                        item.ListApplicableItemID.add(item.ApplicableItems)
                        item.IsEnabled = true
                        dict[targetKey]?.add(item)
                    }
                }
            }

            // The other active meal options receive the same missing taxes, but disabled. Keys
            // absent from dict are skipped, because the safe-call add does nothing on null.
            for(opsiMakanAktifItem in opsiMakanAktif){
                val key = opsiMakanAktifItem.OpsiMakanKey()

                for(tax in listEnabledTax){
                    val tax1 = dict[key]?.firstOrNull { taxDict -> tax.RealTaxID == taxDict.RealTaxID && tax.DeviceNo == taxDict.DeviceNo }
                    if(tax1 == null){
                        val item = MasterTax()
                        item.RealTaxID = tax.RealTaxID
                        item.DeviceNo = tax.DeviceNo
                        item.TaxName = tax.TaxName
                        item.TaxPercent = tax.TaxPercent
                        item.PriceIncludeTax = tax.PriceIncludeTax
                        item.ApplyToAllItems = false
                        item.ApplicableItems = tax.ApplicableItems
                        item.ListApplicableItemID.add(item.ApplicableItems)
                        item.IsEnabled = false
                        dict[key]?.add(item)
                    }
                }
            }
        }

        // If the selected meal option had no entry, masterTaxs itself is stored rather than a
        // copy. The IsEnabled pass below then runs over that same list.
        if(!dict.containsKey(targetKey)){
            dict[targetKey] = masterTaxs
        }

        // The last pass copies IsEnabled from masterTaxs onto every matching entry (same RealTaxID
        // and DeviceNo) under the selected key. This overrides the true set on freshly added
        // items. Entries with no match in masterTaxs keep their current flag.
        dict[targetKey]?.forEach { taxItem ->
            val asalTax = masterTaxs.firstOrNull { asal -> asal.RealTaxID == taxItem.RealTaxID && asal.DeviceNo == taxItem.DeviceNo }
            if(asalTax != null){
                taxItem.IsEnabled = asalTax.IsEnabled
            }
        }


        return dict
    }

    /**
     * Only String, Boolean and Int values are written. Values of any other type, including null,
     * leave the preference unchanged, although apply still runs.
     */
    private fun setPrinterPreference(key: String, value: Any?) {
        val printerSharedPreferences =  context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val printerEditor = printerSharedPreferences?.edit()
        when (value) {
            is String -> printerEditor?.putString(key, value)
            is Boolean -> printerEditor?.putBoolean(key, value)
            is Int -> printerEditor?.putInt(key, value)
        }

        printerEditor?.apply()
    }

}
