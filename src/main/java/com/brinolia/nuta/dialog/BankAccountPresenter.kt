/*
 * Turns the bank account form's values into create, update and delete calls on a
 * MasterCashBankAccount and reports the outcome to the attached view. Each method calls addItem,
 * updateItem or deleteItem and treats a non-empty returned string as an error message. On success
 * it publishes EventRefreshPaymentVisibility on the RxBus, and save and update then call
 * onItemAdded.
 */
package com.brinolia.nuta.dialog

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshPaymentVisibility

import javax.inject.Inject

class BankAccountPresenter @Inject constructor(@param:ActivityContext val context: Context, rxBus: RxBus) : BasePresenter<BankAccountInterface>() {
    /**
     * Bus used only to publish the payment refresh event after a successful write.
     */
    private var rx: RxBus

    init {
        this.rx = rxBus
    }

    /**
     * Writes the fields onto the passed object in place before addItem, so the caller's instance
     * keeps the new values even when addItem returns an error; omitted channel flags default to
     * false.
     */
    fun saveBankAccount(context: Context, masterCashBankAccount: MasterCashBankAccount, bankName:String, nomorRek:String, atasNama:String,
                        isEdc: Boolean = false, isTransfer: Boolean = false, isQrStatis: Boolean = false,
                        isRounding:Boolean = false) {
        masterCashBankAccount.BankName = bankName
        masterCashBankAccount.AccountNumber = nomorRek
        masterCashBankAccount.AccountName = atasNama
        masterCashBankAccount.IsEDC = isEdc
        masterCashBankAccount.IsTransfer = isTransfer
        masterCashBankAccount.IsQRStatic = isQrStatis
        masterCashBankAccount.IsRounding = isRounding
        val pesanError = masterCashBankAccount.addItem(context)
        if (pesanError.isNotEmpty()) {
            // mvpView is nullable, so with no attached view the error is dropped.
            mvpView?.setError(pesanError)
        } else {
            // send refresh tombol di payment
            rx.publish(EventRefreshPaymentVisibility())
            mvpView?.onItemAdded()
        }

    }

    fun updateBankAccount(context: Context, masterCashBankAccount: MasterCashBankAccount, bankName:String, nomorRek:String, atasNama:String,
                        isEdc: Boolean = false, isTransfer: Boolean = false, isQrStatis: Boolean = false,
                        isRounding:Boolean = false) {
        masterCashBankAccount.BankName = bankName
        masterCashBankAccount.AccountNumber = nomorRek
        masterCashBankAccount.AccountName = atasNama
        masterCashBankAccount.IsEDC = isEdc
        masterCashBankAccount.IsTransfer = isTransfer
        masterCashBankAccount.IsQRStatic = isQrStatis
        masterCashBankAccount.IsRounding = isRounding
        // Marks the record for update syncing before updateItem; saveBankAccount never sets
        // SynMode itself.
        masterCashBankAccount.SynMode = SynModeConstant.SYN_UPDATE
        val pesanError = masterCashBankAccount.updateItem(context)
        if (pesanError.isNotEmpty()) {
            mvpView?.setError(pesanError)
        } else {
            // send refresh tombol di payment
            rx.publish(EventRefreshPaymentVisibility())
            mvpView?.onItemAdded()
        }

    }

    /**
     * Unlike save and update, an error goes to setErrorBoolean, and success publishes the bus
     * event without calling onItemAdded.
     */
    fun deleteBankAccount(context: Context, masterCashBankAccount: MasterCashBankAccount) {
        val pesanError = masterCashBankAccount.deleteItem(context)
        if (pesanError.isNotEmpty()) {
            mvpView?.setErrorBoolean(pesanError)
        } else {
            // send refresh tombol di payment
            rx.publish(EventRefreshPaymentVisibility())
        }
    }
}
