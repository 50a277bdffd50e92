/*
 * Supplies the payment screen with data from two sources. The listen method subscribes to bus
 * events and relays them to the attached view on the main thread, turning each emitted Sale into
 * the remaining amount due. The get and check methods read payment setup from the local database
 * and push lists or availability flags to the view. The account checks each reload every cash/bank
 * account and keep those with AccountType 2 plus one payment-method flag. Every view call goes
 * through mvpView?, so results are dropped while no view is attached.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import com.brinolia.nuta.model.EventModel.EventRefreshPaymentVisibility
import com.brinolia.nuta.model.EventModel.EventSettingPrinter

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class PaymentPresenter @Inject constructor(
    @param:ActivityContext val context: Context,
    val rxBus: RxBus
) :
    BasePresenter<PaymentInterface>() {
    override fun attachView(baseInterface: PaymentInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * If disposables is null, nothing is subscribed, because the safe call skips evaluating its
     * argument.
     */
    fun listen() {
        // The amount due is Total plus Rounding minus cash and bank down payments and customer
        // deposit, for example 100000 + 500 - 20000 - 0 - 10000 = 70500.
        disposables?.add(
            rxBus.listen(Sale::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { sale: Sale? ->
                    mvpView?.setTotal(
                        sale!!.Total + sale.Rounding
                                - sale.CashDownPayment - sale.BankDownPayment - sale.calculatedCustomerDeposit
                    )
                }
        )
        // The event payloads are ignored, because these events only tell the view to refresh
        // itself.
        disposables?.add(
            rxBus.listen(EventRefreshDiscount::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { discount: EventRefreshDiscount? -> mvpView?.refreshDiskon() }
        )
        disposables?.add(
            rxBus.listen(EventSettingPrinter::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { printer: EventSettingPrinter? -> mvpView?.cekSettingPrinter() }
        )
        disposables?.add(
            rxBus.listen(EventRefreshPaymentVisibility::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    Log.d(TAG, "listen: Refressh payment")
                    mvpView?.refreshPaymentVisibility()
                }
        )
    }

    /**
     * A null account ID or device number becomes 0 before the lookup, so callers may pass nullable
     * fields directly.
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?): MasterCashBankAccount? {
        return MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            accountID ?: 0,
            accountDeviceNo ?: 0,
        )
    }

    /**
     * Returns only active digital payments, sorted by QRNumber, and logs each row as it is copied.
     */
    fun getMasterDigitalPayment() {
        try {
            val daoMasterDigitalPayment = DBAdapter.getInstance(context).daoMasterDigitalPayment
            val results = daoMasterDigitalPayment.queryRaw(
                "SELECT * FROM MasterDigitalPayment WHERE IsActive=1 ORDER BY QRNumber",
                daoMasterDigitalPayment.rawRowMapper
            )
            val data: MutableList<MasterDigitalPayment> = ArrayList<MasterDigitalPayment>()
            for (masterDigitalPayment in results.results) {
                data.add(masterDigitalPayment)
                Log.e(
                    "getMasterDigitalPayment",
                    masterDigitalPayment.qrNumber + " " + masterDigitalPayment.qrName
                )
            }
            mvpView?.setDigitalPayment(data)
        } catch (e: Exception) {
            // On any exception, the view receives an empty list rather than the rows collected so
            // far.
            mvpView?.setDigitalPayment(ArrayList())
        }
    }

    fun getQRStaticBankAccount() {
        try {
            // Loads every account, and the loop below keeps only type-2 accounts marked as static
            // QR.
            val masterCashBankAccounts =
                DBAdapter.getInstance(context).daortMasterCashBank.queryForAll()
            val data: MutableList<MasterCashBankAccount> = ArrayList<MasterCashBankAccount>()
            for (account in masterCashBankAccounts) {
                if (account.AccountType == 2 && account.IsQRStatic) data.add(account)
            }
            // The view gets the full filtered list, which may be empty when no account qualifies.
            mvpView?.setQrStaticBankAccount(data)
        } catch (e: Exception) {
            mvpView?.setQrStaticBankAccount(ArrayList<MasterCashBankAccount>())
        }
    }

    /**
     * Tells the view only whether at least one type-2 account allows transfer.
     */
    fun checkTransferBankAccount() {
        try {
            val masterCashBankAccounts =
                DBAdapter.getInstance(context).daortMasterCashBank.queryForAll()
            val data: MutableList<MasterCashBankAccount> = ArrayList<MasterCashBankAccount>()
            for (account in masterCashBankAccounts) {
                if (account.AccountType == 2 && account.IsTransfer) data.add(account)
            }
            mvpView?.setIsExistTransferBankAccount(data.isNotEmpty())
        } catch (e: Exception) {
            mvpView?.setIsExistTransferBankAccount(false)
        }
    }

    /**
     * When several accounts qualify, only the first in queryForAll order is handed to the view
     * with the support flag.
     */
    fun checkSupportDigitalPayment() {
        try {
            val masterCashBankAccounts =
                DBAdapter.getInstance(context).daortMasterCashBank.queryForAll()
            val data: MutableList<MasterCashBankAccount> = ArrayList<MasterCashBankAccount>()
            for (account in masterCashBankAccounts) {
                if (account.AccountType == 2 && account.IsDigitalPayment) data.add(account)
            }
            // With no matching account, data[0] throws and the catch reports no support.
            mvpView?.setIsSupportDigitalPayment(
                data.isNotEmpty(),
                data[0]
            )
        } catch (e: Exception) {
            mvpView?.setIsSupportDigitalPayment(false, null)
        }
    }

    /**
     * Uses the same type-2 filter with IsEDC, and the view learns only whether any match exists.
     */
    fun checkEdcBankAccount() {
        try {
            val masterCashBankAccounts =
                DBAdapter.getInstance(context).daortMasterCashBank.queryForAll()
            val data: MutableList<MasterCashBankAccount> = ArrayList<MasterCashBankAccount>()
            for (account in masterCashBankAccounts) {
                if (account.AccountType == 2 && account.IsEDC) data.add(account)
            }
            mvpView?.setIsExistEDCBankAccount(data.isNotEmpty())
        } catch (e: Exception) {
            mvpView?.setIsExistTransferBankAccount(false)
        }
    }
}
