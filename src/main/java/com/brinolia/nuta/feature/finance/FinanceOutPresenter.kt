/*
 * Moves cash/bank-out records between a remote web service, the local database and a view. Remote
 * history and single records are fetched through ws, turned into JSONObject with Gson and imported
 * via ImportCashBankOut. Saves, edits and deletes go through CashBankOut methods that return an
 * error string, where an empty string means success. Every outcome reaches the view only through
 * mvpView callbacks, so a call made with no view attached finishes silently. Edits and deletes are
 * allowed only while the OpenCloseOutlet record linked to the entry has an empty CloseDate.
 */
package com.brinolia.nuta.feature.finance

import android.content.Context
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadGambar
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.ImageItem
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportCashBankOut
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOut
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem
import com.brinolia.nuta.network.InterfaceWS
import java.io.File
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Context serves every database lookup and import, and ws supplies the remote calls whose
 * subscriptions are added to disposables.
 */
class FinanceOutPresenter @Inject constructor(
        @ActivityContext val context: Context,
        val ws: InterfaceWS
) : BasePresenter<FinanceOutInterface>() {
    /**
     * Formats dates as year-month-day strings for the remote query and for the view callbacks.
     * SimpleDateFormat keeps internal state, so this instance suits use from one thread at a time.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    /**
     * Fetches the outlet and device's records between dt1 and dt2 and imports each returned item
     * locally. On both success and error it calls onListCashBankOutLoaded with the formatted
     * range, so the view is told the range either way.
     */
    fun getListCashBankOut(dt1:Date,dt2:Date,goposOptions: GoposOptions){
        // Because of the safe call, when disposables is null the argument is never evaluated, so
        // the request is not sent and the view gets no callback.
        disposables?.add(
                ws.getCashBankOutHistory(goposOptions.OutletID, goposOptions.DeviceNo, sdf.format(dt1), sdf.format(dt2))
                        .uiSubscribe(success = {
                            for (i in it.datas.orEmpty()){
                                // A null it.datas gives an empty loop, so this check inside it
                                // is always true.
                                if (it.datas != null){
                                    // Each remote item is serialized back to JSON text and parsed
                                    // as a JSONObject, the form the importer reads, then imported
                                    // one at a time with CHECK_IS_EXIST.
                                    val jsonDetail = JSONObject(Gson().toJson(i))
                                    ImportCashBankOut(DBAdapter.getInstance(this.context)).singleImportCashBankOut(jsonDetail, JsonDataHandler.CHECK_IS_EXIST)
                                }
                            }
                            mvpView?.onListCashBankOutLoaded(sdf.format(dt1), sdf.format(dt2))
                        },error = {
                            val errMsg = it.localizedMessage
                            // connection problems are not shown to the user
                            if (!(errMsg.contains("Failed to connect")
                                            || errMsg.contains("Unable to resolve")
                                            || errMsg.contains("Use JsonReader.setLenient(true)")
                                            || errMsg.contains("timeout")))
                                mvpView?.setError(it.localizedMessage ?: it.toString())
                            mvpView?.onListCashBankOutLoaded(sdf.format(dt1), sdf.format(dt2))
                        })
        )
    }

    /**
     * Loads one record from the server and syncs the local copy. Status "OK" with data imports the
     * record and opens it in the view, and "OK" with no data deletes the local row for
     * transactionId and devNo. Any other status reports "Gagal", and a request error also reports
     * "Gagal", passing null as the response.
     */
    fun editCashBankOut(transactionId:Int,goposOptions: GoposOptions,devNo:Int,view:View){
        Log.e("transactionedit",transactionId.toString())

        disposables?.add(
                ws.loadCashBankOut(goposOptions.OutletID,transactionId,devNo)
                        .uiSubscribe(success = {
                            if (it.status.equals("OK")) {
                                if (it.datas != null) {
                                    val jsonDetail = JSONObject(Gson().toJson(it.datas))
                                    ImportCashBankOut(DBAdapter.getInstance(this.context))
                                            .singleImport(jsonDetail, JsonDataHandler.CHECK_IS_EXIST)

                                    // Passes the server's deviceNo and transactionID, not the
                                    // requested devNo and transactionId.
                                    mvpView?.loadSelectedCashBankOut(it, view, it.datas.deviceNo, it.datas.transactionID, "OK")
                                } else {
                                    // An OK reply with no data drops the local row before
                                    // reporting UnknownError.
                                    ImportCashBankOut(DBAdapter.getInstance(this.context))
                                            .singleDelete(transactionId, devNo)

                                    mvpView?.setMessage("UnknownError")
                                }
                            } else {
                                // Reached only when status is not "OK"; when it.datas is null the
                                // requested devNo and transactionId are passed instead.
                                mvpView?.loadSelectedCashBankOut(it, view, it.datas?.deviceNo ?: devNo, it.datas?.transactionID ?: transactionId, "Gagal")
                                mvpView?.setError("gagal ambil data dari nutacloud : ${it.status}")
                            }
                        }, error = {
                            val errMsg = it.localizedMessage
                            // connection problems are not shown to the user
                            if (!(errMsg.contains("Failed to connect")
                                            || errMsg.contains("Unable to resolve")
                                            || errMsg.contains("Use JsonReader.setLenient(true)")
                                            || errMsg.contains("timeout")))
                                mvpView?.setErrorPopUp(it.localizedMessage)
                            mvpView?.loadSelectedCashBankOut(null, view, devNo, transactionId, "Gagal")
                        })
        )
    }

    /**
     * Reads the record synchronously on the caller's thread, then downloads its image on an IO
     * coroutine. onSuccess is therefore invoked on an IO thread rather than the main thread, and
     * it receives the Boolean from afterDownloadGambar.
     */
    fun downloadImageCashBankOut(transactionId: Int, devNo: Int,onSuccess:(Boolean) -> Unit){
        val cashBankOut = CashBankOut.getItemByIDAndDevno(context,transactionId,devNo)

        CoroutineScope(Dispatchers.IO).launch {
            // DownloadGambar.ImageURLS is replaced with a fresh list holding only this record's
            // image, so the download works on this single item. The list lives on DownloadGambar
            // and is shared by every caller.
            DownloadGambar.ImageURLS = ArrayList()
            DownloadGambar.ImageURLS.add(
                    ImageItem(cashBankOut.RealTransactionID,cashBankOut.DeviceNo,cashBankOut.ImageURL,"cashbankout")
            )

            val downloadGambar = DownloadGambar(context,null,null,object :
                    DownloadJSON.OnDownloadInteractionListener {
                override fun OnDownloadComplete() {

                }

                override fun OnDownloadFailed(ex: Exception) {

                }
            })

            // doDownloadGambar runs first, and its result is fed into afterDownloadGambar.
            val doDownloadGambar = downloadGambar.doDownloadGambar()
            val result = downloadGambar.afterDownloadGambar(doDownloadGambar,false,true)
            onSuccess(result)
        }
    }

    /**
     * Builds a new record from the form values and inserts it with addItem, showing any non-empty
     * returned string as an error. With a file attached, its path is stored as ImageLink before
     * the insert. The image link update runs only after the insert succeeds, using the RowVersion
     * the record then holds. The success message carries the account kind: AccountType 1 yields
     * "Sukses#Buka", and any other value yields "Sukses#Tidak".
     */
    fun saveCashBankOut(user: User, context: Context, goption:GoposOptions, cashBankSelected:MasterCashBankAccount, paidTo:String, amount:Double, note:String, spendingType:Int, file:File?,imagePath:String,accountID: Int){
        var cb: CashBankOut = CashBankOut()
        cb.CashBankAccount = cashBankSelected
        cb.AccountID = cashBankSelected.RealAccountID
        cb.AccountDeviceNo = cashBankSelected.DeviceNo
        cb.PaidTo = paidTo
        cb.Amount = amount
        cb.Note = note
        cb.SpendingType = spendingType
        cb.Account_ID = accountID
        if (file != null){
            cb.ImageLink = file.path
            var errorMessage = cb.addItem(context, goption)
            if (errorMessage.isNotEmpty()) {
                mvpView?.setError(errorMessage)
            } else {
                cb.UpdateImageLinkCashBankOut(DBAdapter.getInstance(context).daortCashBankOut,
                        true, goption.OutletID, cb.RowVersion, context)

                val statusSaldo = if (cashBankSelected.AccountType == 1) "Buka" else "Tidak"
                mvpView?.setMessage("Sukses#$statusSaldo")
            }
        }else{
            // Without a file, both image fields are blanked so the new record carries no image.
            cb.ImageURL = ""
            cb.ImageLink = ""
            var errorMessage = cb.addItem(context, goption)
            if (errorMessage.isNotEmpty()) {
                mvpView?.setError(errorMessage)
            } else {
                val statusSaldo = if (cashBankSelected.AccountType == 1) "Buka" else "Tidak"
                mvpView?.setMessage("Sukses#$statusSaldo")
            }
        }
    }

    /**
     * Applies the form values to an existing record and saves it with updateItem. It refuses when
     * TransactionID is 0, or when the linked open/close record already has a CloseDate. A new file
     * is handled as in saveCashBankOut, including the "Sukses#" account suffix.
     */
    fun updateCashBankOut(user: User,goption:GoposOptions,cb:CashBankOut,cashBankSelected:MasterCashBankAccount,paidTo:String,amount:Double,
                          note:String,spendingType:Int,file:File?,isDeleteClicked:Boolean,imagePath:String,accountID:Int){
        if (cb.TransactionID == 0){
            mvpView?.setError("Transaksi tidak ditemukan")
            return
        }

        var openoutlet = OpenCloseOutlet.getByIDAndDeviceNo(context,cb.OpenID,cb.OpenDeviceNo)

        if (openoutlet.CloseDate.isEmpty()) {
            cb.CashBankAccount = cashBankSelected
            cb.AccountID = cashBankSelected.RealAccountID
            cb.AccountDeviceNo = cashBankSelected.DeviceNo
            cb.PaidTo = paidTo
            cb.Amount = amount
            cb.Note = note
            cb.SpendingType = spendingType
            cb.Account_ID = accountID
            if (file != null){
                cb.ImageLink = file.path
                var errorMessage = cb.updateItem(context)
                if (errorMessage.isNotEmpty()) {
                    mvpView?.setError(errorMessage)
                } else {
                    cb.UpdateImageLinkCashBankOut(DBAdapter.getInstance(context).daortCashBankOut,
                            true, goption.OutletID, cb.RowVersion, context)

                    val statusSaldo = if (cashBankSelected.AccountType == 1) "Buka" else "Tidak"
                    mvpView?.setMessage("Sukses#$statusSaldo")
                }
            }else{
                // With no new file, the image fields are cleared only when delete was chosen and a
                // local ImageLink exists. This branch reports plain "Sukses", without the "#"
                // suffix that the file branch sends.
                if (isDeleteClicked && cb.ImageLink.isNotEmpty()){
                    cb.ImageURL = ""
                    cb.ImageLink = ""
                }else{
                    cb.ImageURL = cb.ImageURL
                    cb.ImageLink = cb.ImageLink
                }
                var errorMessage = cb.updateItem(context)
                if (errorMessage.isNotEmpty()) {
                    mvpView?.setError(errorMessage)
                } else {
                    mvpView?.setMessage("Sukses")
                }
            }


        } else {
            mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
        }
    }

    /**
     * Deletes through deleteItem under the same CloseDate rule as updates, and reports success as
     * the message "Hapus".
     */
    fun deleteCashBankOut(cb:CashBankOut){
        var openoutlet = OpenCloseOutlet.getByIDAndDeviceNo(context,cb.OpenID,cb.OpenDeviceNo)

        if (openoutlet.CloseDate.isEmpty()) {
            var errorMessage = cb.deleteItem(context)
            if (errorMessage.isNotEmpty()) {
                mvpView?.setError(errorMessage)
            } else {
                mvpView?.setMessage("Hapus")
            }
        }else{
            mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
        }
    }

    /**
     * Re-reads the range from the local database and hands the view the rows in reverse of the
     * query's order. A SQLException from the query propagates to the caller.
     */
    @Throws(SQLException::class)
    fun refreshListCashBankOut(dt1:String,dt2:String,goposOptions: GoposOptions){
        var listRefreshed = CashBankOut.getListCashBankOut(context, goposOptions, dt1, dt2)
        listRefreshed.reverse()
        mvpView?.onRefreshListCashBankOut(listRefreshed)
    }

    /**
     * Re-queries the whole range but passes only the last row to onCashBankItemAdded. An empty
     * result makes the index lookup throw IndexOutOfBoundsException.
     */
    @Throws(SQLException::class)
    fun addItemCashBankOut(dt1:String,dt2:String,goposOptions: GoposOptions){
        var listCB = CashBankOut.getListCashBankOut(context,goposOptions,dt1,dt2)
        var cb = listCB[listCB.lastIndex]
        mvpView?.onCashBankItemAdded(cb)
    }

    /**
     * Returns getAccountByID's result unchanged, including null.
     */
    fun getMasterAccountById(accountID:Int):MasterAccount?{
        return MasterAccount.getAccountByID(context,accountID)
    }
}
