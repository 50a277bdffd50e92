/*
 * Keeps local cash and bank income records in step with the server and with the view: history and
 * single records are fetched from the web service, imported into the local database, and then the
 * view is told to read them locally. Saving, updating and deleting work on the local records, and
 * edits and deletes are refused once the register session holding the record has a close date. The
 * chosen customer is held in masterCustomer; it is set through the setter or through listen(), and
 * saveCashBankIn and updateCashBankIn read it. The companion object moves a sale's customer
 * deposit usage across the customer's CashBankIn rows: when a sale is edited, deleted or split,
 * the old usage is returned first and the new usage is then allocated.
 */
package com.brinolia.nuta.feature.finance

import android.content.Context
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.download.DownloadGambar
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.ImageItem
import com.brinolia.nuta.jsondataimport.ImportCashBankIn
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.EventModel.EventFinanceAddCustomer
import com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem
import com.brinolia.nuta.network.InterfaceWS
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The view is reached through mvpView with safe calls, so when no view is attached the callbacks
 * do nothing. Subscriptions go into disposables so they can be released together.
 */
class FinanceInPresenter @Inject constructor(@ActivityContext val context: Context, val rxBus: RxBus, val ws: InterfaceWS) : BasePresenter<FinanceInInterface>() {
    /**
     * Customer to attach to the next saved or updated record. A successful save clears it, but an
     * update does not, so after an update it stays set for the next entry.
     */
    private var masterCustomer:MasterCustomer? = null
    // The screens read and set the chosen customer through these two.
    fun getMasterCustomer() = masterCustomer
    fun setMasterCustomer(customer: MasterCustomer?) { masterCustomer = customer }
    /**
     * The same yyyy-MM-dd strings are used both for the web service query range and for the range
     * passed back to the view.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    companion object{
        // The condition groups as (IsEdit and customerDepositUsedBeforeEdited is not 0) or
        // isDeletedSAle or isSplittedSale, because && binds tighter than ||. An edited sale that
        // used no deposit before the edit takes the plain path at the bottom.
        fun recalculateCustomerDeposit(context: Context, sale: Sale, isDeletedSAle:Boolean = false) {
            /**
             * Function ini berfungsi untuk mengatur customer deposit yang terpakai
             * Misalnya, terjadi perubahan customer pada atas sale dan karena customer lama
             * memiliki deposit yg terpakai maka harus direset
             * */

            //check apakah sale diedit dan customerdeposit sebelum diedit tidak 0 atau sedang dihapus/displittedsale(splitted sale adalah kasus khusus sale di edit pakai edit split/kasir ditutup)
            if (sale.IsEdit && sale.customerDepositUsedBeforeEdited != 0.0 || isDeletedSAle || sale.isSplittedSale) {
                if (!sale.isCustomerChanged()) {
                    // jika customer tidak berubah

                    val customerCashbankIn =  CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
                    // A customer with no income rows has no deposit to adjust, so nothing is
                    // saved.
                    if (customerCashbankIn.size == 0)
                        return
                    // The before-edit usage is taken back starting from the end of the query
                    // order. Allocation later runs in the original order, so the most recently
                    // filled rows are released first.
                    val reversedCB = customerCashbankIn.reversed()
                    if (sale.customerDepositUsedBeforeEdited != 0.0) {
                        //kondisi init dipakai ketika deposit before edited tidak 0
                        // fungsi ini akan update deposit used sesuai kondisi lama
                        returnDepositUsedtoCashBankIns(reversedCB, sale)
                         //kondisi ini juga ketika sale di edit dengan edit split dont delete // displittedsale
                        if ( isDeletedSAle || sale.isSplittedSale){
                            //pada kondisi ini hanya returndepositusedtocashbankins, jadi kita harus save supaya data tersebut termutakhir digunakan

                            reversedCB.forEach{
                                // The return step only changes the rows in memory, so they are
                                // saved here. For a deleted sale, nothing later would save them.
                                it.updateItem(context)
                            }
                        }
                    }
                    // The reversed list is reversed again to get back the query order. The rows
                    // keep the usage already freed in memory, so allocation starts from the
                    // reduced DepositUsed values.
                    if (!isDeletedSAle) {
                        //ketika kondisi ada penggunaan deposit, maka kita perlu lakukan update customerdepositused
                        updateCustomerDepositUsed(reversedCB.reversed(), sale, context)
                    }
                } else {

                    //kondisi customer berubah
                    //pastikan oldcustomeridentiffier tidak kosong
                    val oldCustomerID = sale.oldCustomerIdetifier
                    // When the old identifier is empty, neither customer's rows are touched.
                    if (oldCustomerID.isNotEmpty()) {
                        // The old identifier has the form "RealID#DeviceNo", the same format that
                        // getPrevCustCashBankins parses.
                        val prevCustCashBackins = getPrevCustCashBankins(oldCustomerID, context)
                        val newCustCashBackins =  CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)

                        if (sale.customerDepositUsedBeforeEdited != 0.0){
                            //cek apakah sebelum customer berubah, apakah ada customer Deposit yang digunakan
                            //kalua iya, maka kembalikan dulu pemakaiannya ke customer sebelumnya yang jadi lama
                            val reversedprevCustCashbankins = prevCustCashBackins.reversed()
                            // The old usage goes back to the previous customer's rows and is saved
                            // there, because the sale no longer draws from that customer.
                            returnDepositUsedtoCashBankIns(reversedprevCustCashbankins, sale)
                            //save semua perubahan customer deposit di cashbank sebelumnya
                            reversedprevCustCashbankins.forEach{
                                it.updateItem(context)
                            }
                        }
                        //kemudian update
                        if (!isDeletedSAle) {
                            // The new customer's rows are allocated in query order, with no return
                            // step, because their usage from this sale starts at zero.
                            updateCustomerDepositUsed(newCustCashBackins, sale, context)
                        }

                    }
                }

            } else {
                //tanpa kompleksitas tinggal update customer deposit used
                val cashBankIns =  CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
                if (cashBankIns.size == 0)
                    return


                // A new sale, or an edited sale that had no deposit usage before, just allocates
                // its current usage.
                updateCustomerDepositUsed(cashBankIns, sale, context)
            }
        }

        // Spreads sale.calculatedCustomerDeposit over the rows in the given order. sisa is the
        // amount still to place and percobaan is the amount placed in the current row. For
        // example, sisa 70 with rows (Amount 50, Used 0) and (Amount 100, Used 10): the first row
        // becomes Used 50 and sisa 20; the second becomes Used 30 and sisa 0.
        private fun updateCustomerDepositUsed(
            datas: List<CashBankIn>,
            sale: Sale,
            context: Context,
        ) {
            //update cashbankin nya sesuai deposit yang dipakai sale

            var sisa = sale.calculatedCustomerDeposit
            var percobaan = 0.0

            datas.forEach { it ->
                //jika amount dan deposit pernah sama artinya sudah tidak bisa menambah pengunaan deposit
                if (it.Amount != it.DepositUsed)
                    // None of the branches can push sisa below zero. This check only blocks
                    // changes when the sale's calculated deposit starts out negative.
                    if (sisa >= 0.0) {
                        if (sisa <= it.Amount) {
                            //ini block untuk update customer deposit yang terpakai
                            if (it.DepositUsed == 0.0) {
                                it.DepositUsed = sisa
                                percobaan = it.DepositUsed
                            } else if (it.DepositUsed + sisa < it.Amount) {
                                it.DepositUsed = it.DepositUsed + sisa
                                percobaan = sisa
                            } else {
                                percobaan = it.Amount - it.DepositUsed
                                it.DepositUsed = it.Amount
                            }
                            sisa -= percobaan
                        } else if (sisa > it.Amount) {
                            // The row's existing usage is added back before the row is set to
                            // Amount. For example, Amount 50, Used 20 and sisa 70 give sisa 90,
                            // then Used 50, then sisa 40.
                            if (it.DepositUsed != 0.0) {
                                sisa += it.DepositUsed
                            }
                            it.DepositUsed = it.Amount
                            percobaan = it.Amount
                            sisa -= percobaan
                        }
                        // The row is saved after every visit with sisa at or above zero, including
                        // rows left unchanged once sisa has reached 0.
                        it.updateItem(context)
                    }
            }
        }



        // Adds usedFromSale to the row's DepositUsed and saves the row. Both branches give the
        // same value when DepositUsed is 0.
        private fun updateCashBankInSingleRow(it: CashBankIn, usedFromSale: Double, context: Context) {
            if (it.DepositUsed == 0.0) {
                it.DepositUsed = usedFromSale
            } else {
                it.DepositUsed += usedFromSale
            }
            it.updateItem(context)
        }

        // The identifier needs a "#" and two integer parts. Without the "#", reading index 1
        // throws, and a part that is not a number makes parseInt throw NumberFormatException.
        fun getPrevCustCashBankins(strIdCust: String, context: Context): ArrayList<CashBankIn> {
            // format strIdCust: "RealID#DeviceNo"
            val RealID = Integer.parseInt(strIdCust.split("#").toTypedArray()[0])
            val DeviceNo = Integer.parseInt(strIdCust.split("#").toTypedArray()[1])
            val result =  CashBankIn.getCashBackInByCustomerId(context, RealID, DeviceNo)


            return result
        }

        // Takes the sale's before-edit usage back out of the rows in the given order, and skips
        // rows with no usage. For example, 60 returned over rows with Used 40 and 30 leaves them
        // at 0 and 10. The change is in memory only, so the caller must save. Any amount left
        // after the last row is dropped.
        fun returnDepositUsedtoCashBankIns(
            datasNeedTobeReturn: List<CashBankIn>,
            sale: Sale
        ) {
            //kembalikan deposit yang dipakai sale sebelum diedit ke cashbankin
            var customerDepositUsedBEfore = sale.customerDepositUsedBeforeEdited
            if (customerDepositUsedBEfore !=0.0) {
                datasNeedTobeReturn.forEach {
                    if (it.DepositUsed !=0.0) {
                        if (customerDepositUsedBEfore != 0.0) {
                            if (customerDepositUsedBEfore <= it.DepositUsed) {
                                it.DepositUsed = it.DepositUsed - customerDepositUsedBEfore
                                customerDepositUsedBEfore = 0.0
                            } else {
                                customerDepositUsedBEfore -= it.DepositUsed
                                it.DepositUsed -= it.DepositUsed
                            }
                        }
                    }
                }
            }




        }
    }





    /**
     * Fetches the history for the outlet and device over the date range. Every returned item is
     * imported locally, and then the view reloads that range from the database. The view is told
     * to load local data on both success and failure, so it can still show offline results.
     */
    fun getListCashBankIn(dt1: Date, dt2: Date, goposOptions: GoposOptions) {
        disposables?.add(
            ws.getCashBankInHistory(goposOptions.OutletID, goposOptions.DeviceNo, sdf.format(dt1), sdf.format(dt2))
                .uiSubscribe({ it ->
                    for (data in it.datas.orEmpty()) {
                        if (it.datas != null) {
                            // Each item goes from its Gson form into a JSONObject because the
                            // importer reads JSONObject. CHECK_IS_EXIST is passed so the importer
                            // checks for an existing row.
                            val json = JSONObject(Gson().toJson(data))
                            val importCashBankIn = ImportCashBankIn(DBAdapter.getInstance(context))
                            importCashBankIn.singleImportCashBankIn(json, JsonDataHandler.CHECK_IS_EXIST)
                        }
                    }
                    mvpView?.onListCashBankInLoaded(sdf.format(dt1), sdf.format(dt2))

                }, {
                    val strError = it.localizedMessage

                    // Connection failures, unresolved hosts, lenient JSON parse errors and
                    // timeouts fall back to local data without an error message. Any other error
                    // is shown first.
                    if (strError.contains("Failed to connect") ||
                        strError.contains("Unable to resolve") ||
                        strError.contains("Use JsonReader.setLenient(true)") ||
                        strError.contains("timeout")
                    ) {
                        //ada masalah, get data local
                        mvpView?.onListCashBankInLoaded(sdf.format(dt1), sdf.format(dt2))
                    } else {
                        mvpView?.setError(it.localizedMessage ?: it.toString())
                        mvpView?.onListCashBankInLoaded(sdf.format(dt1), sdf.format(dt2))
                    }
                })
        )
    }

    /**
     * Lets another screen pick the customer by posting EventFinanceAddCustomer. The value is set
     * on the main thread.
     */
    fun listen() {
        disposables?.add(
                rxBus.listen(EventFinanceAddCustomer::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            masterCustomer = it.data
                        }
        )
    }

    /**
     * Reloads one record from the server before editing it. An OK response with data replaces the
     * local copy. An OK response with no data deletes the local copy, since the server no longer
     * returns it. In every other case the view gets "Gagal" with the requested ids.
     */
    fun editCashBankIn(transactionId: Int, goposOptions: GoposOptions, devNo: Int, view: View) {

        Log.e("transactionedit", transactionId.toString())
        disposables?.add(
            ws.loadCashBankIn(goposOptions.OutletID, transactionId, devNo)
                .uiSubscribe<ResponseFinanceInItem>(success = {
                    if (it.status == "OK") {
                        if (it.datas != null) {
                            val json = JSONObject(Gson().toJson(it.datas))
                            val importCashBankIn = ImportCashBankIn(DBAdapter.getInstance(context))
                            importCashBankIn.singleImport(json, JsonDataHandler.CHECK_IS_EXIST)
                            // The view receives the server's device number and transaction id, not
                            // the requested ones.
                            mvpView?.loadSelectedCashBankIn(it, view, it.datas.deviceNo, it.datas.transactionID, "OK")
                        } else {
                            val importCashBankIn = ImportCashBankIn(DBAdapter.getInstance(context))
                            importCashBankIn.singleDelete(transactionId, devNo)
                            mvpView?.setMessage("UnknownError")
                        }
                    } else {
                        // A non-OK status uses the requested device number and transaction id.
                        mvpView?.loadSelectedCashBankIn(it, view, devNo, transactionId, "Gagal")
                        mvpView?.setError("gagal ambil data dari nutacloud : " + it.status)
                    }
                }, error = {
                    val strError = it.localizedMessage
                    if (strError.contains("Failed to connect") ||
                            strError.contains("Unable to resolve") ||
                            strError.contains("Use JsonReader.setLenient(true)") ||
                            strError.contains("timeout")
                    ) {
                        // Network-type failures open the record with no response and no popup.
                        // Other errors show a popup first.
                        mvpView?.loadSelectedCashBankIn(null, view, devNo, transactionId, "Gagal")
                    } else {
                        mvpView?.setErrorPopUp(it.localizedMessage)
                        mvpView?.loadSelectedCashBankIn(null, view, devNo, transactionId, "Gagal")
                    }
                })
        )
    }

    /**
     * Builds a new record from the form fields. addItem returns an empty string on success and an
     * error message otherwise.
     */
    fun saveCashBankIn(user: User, context: Context, goption: GoposOptions, cashBankSelected: MasterCashBankAccount, receivedFrom: String,
                       amount: Double, note: String, incomeType: Int, file: File?, imagePath: String,accountID:Int) {
        val cashBankIn = CashBankIn()
        cashBankIn.CashBankAccount = cashBankSelected
        cashBankIn.AccountID = cashBankSelected.RealAccountID
        cashBankIn.AccountDeviceNo = cashBankSelected.DeviceNo
        cashBankIn.ReceivedFrom = receivedFrom
        cashBankIn.Amount = amount
        cashBankIn.Note = note
        cashBankIn.IncomeType = incomeType
        cashBankIn.Account_ID = accountID
        if (masterCustomer!=null){
            // masterCustomer is a mutable property, so Kotlin cannot smart-cast it after the null
            // check. The !! is used here instead.
            cashBankIn.CustomerID = masterCustomer?.RealCustomerID!!
            cashBankIn.CustomerDeviceNo = masterCustomer?.DeviceNo!!
        }
        // This flag is "Buka" only for accounts with AccountType 1. It reaches the view as
        // "Sukses#Buka" or "Sukses#Tidak".
        var usebluetooth = "Buka"
        if (file!=null) {
            cashBankIn.ImageLink = file.path.toString()
            val message = cashBankIn.addItem(context, goption)
            if (message.isNotEmpty()) {
                mvpView?.setError(message)
            } else {

                // The image link update runs after addItem has stored the record, and it uses the
                // RowVersion the record holds at that point.
                cashBankIn.UpdateImageLinkCashBankIn(DBAdapter.getInstance(context).daortCashBankIn, true, goption.OutletID, cashBankIn.RowVersion, context)
                if (cashBankSelected.AccountType != 1) usebluetooth = "Tidak"

                // A receipt is printed only when a customer is chosen and the Bluetooth printer
                // option is on.
                if (masterCustomer != null && goption.UseBluetoothPrinter) {
                    mvpView?.doPrint(cashBankIn)
                }
                mvpView?.setMessage("Sukses#$usebluetooth")
                // Clearing the customer after a successful save stops it from carrying into the
                // next entry. After a failed save it stays set.
                masterCustomer = null
            }
        }
        else{
            // With no file, both image fields are stored empty.
            cashBankIn.ImageURL = ""
            cashBankIn.ImageLink = ""
            val message = cashBankIn.addItem(context, goption)
            if (message.isNotEmpty()) {
                mvpView?.setError(message)
            } else {

                if (cashBankSelected.AccountType != 1) usebluetooth = "Tidak"

                if (masterCustomer != null && goption.UseBluetoothPrinter) {
                    mvpView?.doPrint(cashBankIn)
                }
                mvpView?.setMessage("Sukses#$usebluetooth")
                masterCustomer = null
            }
        }

    }

    /**
     * The record is read on the calling thread, and the download runs on the IO dispatcher. It
     * replaces the shared DownloadGambar.ImageURLS list with this one item. The listener methods
     * are empty, so the outcome comes only through onSuccess. That callback runs on the IO thread,
     * so the caller must switch threads before touching views.
     */
    fun downloadImageCashBankIn(transactionId: Int, devNo: Int, onSuccess: (Boolean) -> Unit) {
        val cashBankIn = CashBankIn.getItemByIDAndDevno(context, transactionId, devNo)
        CoroutineScope(Dispatchers.IO).launch {
            DownloadGambar.ImageURLS = ArrayList()
            DownloadGambar.ImageURLS.add(ImageItem(cashBankIn.RealTransactionID,cashBankIn.DeviceNo,cashBankIn.ImageURL,"cashbankin"))

            val downloadGambar = DownloadGambar(context,null,null,object : DownloadJSON.OnDownloadInteractionListener{
                override fun OnDownloadComplete() {

                }

                override fun OnDownloadFailed(ex: Exception?) {
                }
            })
            val result = downloadGambar.afterDownloadGambar(downloadGambar.doDownloadGambar(),false,true)

            onSuccess(result)

        }
    }

    /**
     * A TransactionID of 0 is treated as not found. A record whose register session has a close
     * date cannot be changed.
     */
    fun updateCashBankIn(
        user: User,
        goption: GoposOptions,
        cb: CashBankIn,
        cashBankSelected: MasterCashBankAccount,
        receivedFrom: String,
        amount: Double,
        note: String,
        incomeType: Int,
        file: File?,
        isDeleteClicked:Boolean,
        imagePath: String,
        accountID:Int) {
        //update
        if (cb.TransactionID == 0) {
            mvpView?.setError("Transaksi tidak ditemukan")
        } else {
            //cek apakah kasir sudah ditutup
            val openCloseOutlet = OpenCloseOutlet.getByIDAndDeviceNo(context, cb.OpenID, cb.OpenDeviceNo)
            val message = openCloseOutlet.CloseDate
            if (message.isNotEmpty()) {
                mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
            } else {
                cb.CashBankAccount = cashBankSelected
                cb.AccountID = cashBankSelected.RealAccountID
                cb.AccountDeviceNo = cashBankSelected.DeviceNo
                cb.ReceivedFrom = receivedFrom
                cb.Amount = amount
                cb.Note = note
                cb.IncomeType = incomeType
                cb.Account_ID = accountID
                // With no customer chosen, the record keeps its existing customer.
                if (masterCustomer!=null){
                    cb.CustomerID = masterCustomer?.RealCustomerID!!
                    cb.CustomerDeviceNo = masterCustomer?.DeviceNo!!
                }
                if (file!=null) {
                    cb.ImageLink = file.path.toString()
                    val message2 = cb.updateItem(context)
                    if (message2.isNotEmpty()) {

                        mvpView?.setError(message2)
                    } else {
                        cb.UpdateImageLinkCashBankIn(DBAdapter.getInstance(context).daortCashBankIn, true, goption.OutletID, cb.RowVersion, context)
                        var usebluetooth = "Buka"

                        // As in saveCashBankIn, the Bluetooth flag depends on AccountType 1.
                        if (cashBankSelected.AccountType != 1) usebluetooth = "Tidak"
                        if (masterCustomer != null && goption.UseBluetoothPrinter) 	//print
                            mvpView?.doPrint(cb)
                        mvpView?.setMessage("Sukses#$usebluetooth")
                    }
                }
                else{
                    //Misalnya deleteclicked=true dan ImageLink tidak kosong, artinya gambar dihapus
                    if (isDeleteClicked){
                        val exist = cb.ImageLink
                        if (exist.isNotEmpty()){
                            //data local ga kosong, hapus
                            cb.ImageURL = ""
                            cb.ImageLink = ""
                        }else{

                            cb.ImageURL = cb.ImageURL
                            cb.ImageLink = cb.ImageLink
                        }

                    }else{

                        cb.ImageURL = cb.ImageURL
                        cb.ImageLink = cb.ImageLink
                    }
                    val message2 = cb.updateItem(context)
                    if (message2.isNotEmpty()) {

                        mvpView?.setError(message2)
                    } else {


                        if (masterCustomer != null && goption.UseBluetoothPrinter) 	//print
                            mvpView?.doPrint(cb)
                        // Without a new file, the message is "Sukses" with no Bluetooth flag.
                        mvpView?.setMessage("Sukses")
                    }

                }
            }
        }
    }

    /**
     * Uses the same closed-session rule as updateCashBankIn. deleteItem returns an empty string on
     * success, and the view then receives "Hapus".
     */
    fun  deleteCashBankIn(cb: CashBankIn) {
        val openCloseOutlet =  OpenCloseOutlet.getByIDAndDeviceNo(context, cb.OpenID, cb.OpenDeviceNo)
        var message = openCloseOutlet.CloseDate
        if (message.isNotEmpty()) {
            mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
        } else {
            message = cb.deleteItem(context)
            if (message.isNotEmpty())
                mvpView?.setError(message)
            else
                mvpView?.setMessage("Hapus")
        }
    }

    @Throws(SQLException::class)
    fun  refreshListCashBankIn(dt1: String, dt2: String, goposOptions: GoposOptions) {
        //ambil data baru dan tampilkan
        val list =  CashBankIn.getListCashBankIn(context, goposOptions, dt1, dt2)
        // The list is reversed in place before it goes to the view, so the view shows the opposite
        // of the query order.
        list.reverse()
        mvpView?.onRefreshListCashBankIn(list)
    }

    @Throws(SQLException::class)
    fun  addItemCashBankIn(dt1: String, dt2: String, goposOptions: GoposOptions) {
        //ambil data dan tambahkan
        val list =  CashBankIn.getListCashBankIn(context, goposOptions, dt1, dt2)

        // The last row of the query for the range is passed on as the added item. An empty result
        // throws IndexOutOfBoundsException.
        val item: CashBankIn =  list[list.lastIndex]

        mvpView?.onCashBankItemAdded(item)
    }

    /**
     * The result is nullable, so callers must handle a missing account.
     */
    fun  getMasterAccountById(accountId: Int): MasterAccount? {
        return MasterAccount.getAccountByID(context, accountId)
    }
}
