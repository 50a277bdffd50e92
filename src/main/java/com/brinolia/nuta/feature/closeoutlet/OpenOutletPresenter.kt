/*
 * Loads a device's previous cash balance and records that the outlet was opened on that device.
 * loadData asks the web service for the saldo of the default cash account for the outlet and
 * device. It delivers the result to the view on the main thread, or delivers an error message
 * instead. saveData reuses the device's existing opening record or creates a new one, stamps it
 * with the current date and time, clears the close date and time, and stores currSaldo as starting
 * cash. After saving that record, and only if the save returns an empty string, it writes an
 * automatic cash-in entry of strModal for the same opening. The view hears success only when both
 * writes return an empty string; any other string is passed to setError.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

class OpenOutletPresenter @Inject constructor(@ActivityContext var context: Context, var ws: InterfaceWS) : BasePresenter<OpenOutletPresenter.Interface>() {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    interface Interface : BaseInterface {
        fun setPrevSaldo(prevSaldo: Double)
        fun successOpen()
    }

    fun loadData(goptions: GoposOptions) {
        // The error branch falls back to toString when localizedMessage is null, so setError
        // always receives text.
        disposables?.add(ws.getSaldoKasDevice(goptions.OutletID, goptions.DeviceNo, MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    mvpView?.setPrevSaldo(it.Saldo)
                }, {
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                }))
    }

    fun saveData(goptions: GoposOptions, strModal: Double, currSaldo: Double) {
        var opencloseoutlet = OpenCloseOutlet.getOutletOpeningByDevice(context, goptions.DeviceNo)
        if (opencloseoutlet == null) opencloseoutlet = OpenCloseOutlet()
        // OpenedBy becomes the username, or "-" when the username is null. The apply block on that
        // string only serves as a scope for setting the date, time and cash fields of the record.
        opencloseoutlet.OpenedBy = (LoginHelper.getInstance().user.Username ?: "-")
                .apply {
                    val jam = util.GetTanggalJamNow()
                    opencloseoutlet.OpenDate = jam.Tanggal_yyyy_MM_dd
                    opencloseoutlet.OpenTime = jam.Jam

                    opencloseoutlet.CloseDate = ""
                    opencloseoutlet.CloseTime = ""

                    opencloseoutlet.StartingCashOri = currSaldo
                }

        // An OpenID of 0 marks a record that has not been stored yet, so it is inserted. Any other
        // id updates the existing record in place.
        val status = when (opencloseoutlet.OpenID) {
            0 -> opencloseoutlet.addOpenCloseOutlet(context)
            else -> opencloseoutlet.updateOpenCloseOutlet(context)
        }

        when {
            // An empty status means the save succeeded. A non-empty status is the error text shown
            // to the view.
            status.isEmpty() -> {
                var cashBankIn = CashBankIn.getCashBankInOpenOutlet(context, opencloseoutlet.RealOpenID, opencloseoutlet.DeviceNo)
                // A TransactionID of 0 means no cash-in exists yet for this opening, so a fresh
                // entry is started and later added rather than updated.
                if (cashBankIn.TransactionID == 0) cashBankIn = CashBankIn()
                cashBankIn.apply {
                    // The entry uses the account with ID 1 on this device. Its real id, device
                    // number and name are copied onto the entry.
                    CashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(context, 1, goptions.DeviceNo)
                    AccountID = CashBankAccount.RealAccountID
                    AccountDeviceNo = CashBankAccount.DeviceNo
                    CashBankAccountName = CashBankAccount.AccountName
                    IncomeType = 2
                    ReceivedFrom = "Manajemen"
                    Note = "Uang modal saat buka outlet untuk kembalian ke pelanggan"
                    // The amount is the modal typed in, kept separate from currSaldo, which was
                    // stored as StartingCashOri on the opening record.
                    Amount = strModal
                    IsAuto = true
                }
                // The same zero-id rule chooses between adding and updating. Only the add path
                // receives goptions.
                val result = if (cashBankIn.TransactionID == 0) cashBankIn.addItem(context, goptions)
                else cashBankIn.updateItem(context)
                when {
                    result.isEmpty() -> mvpView?.successOpen()
                    else -> mvpView?.setError(result)
                }
            }
            else -> mvpView?.setError(status)
        }
    }
}
