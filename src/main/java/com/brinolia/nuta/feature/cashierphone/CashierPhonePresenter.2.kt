package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventBottomNavVisibility
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.utils.Event
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections

/**
 * Presenter for the phone cashier screen. It builds that screen's fragments, loads tax, discount,
 * promo and bank account data for the given context, and publishes sale and bottom-navigation
 * events.
 */
class CashierPhonePresenter(private val context: Context, private val rxBus: RxBus) : BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {

    private var _listPromo: ArrayList<MasterPromo>? = null

    fun loadFragment(cashierInterface: CashierPhoneInterface) {
        // Each subscription joins the shared disposables, and nothing is added while that
        // container is null. Results are delivered on the main thread and go to the view only if
        // one is attached at that moment.
        disposables?.add(
            getListFragmentPhone(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentListPhone(fragment) })

        disposables?.add(
            getPaymentFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentPayment(fragment) })

        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentReceipt(fragment) })

        disposables?.add(
            getDiscountFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentDiscountPhone(fragment) })
    }

    fun getPendingSaleById(saleId: Int) = Sale().getSaleByID(context, saleId)

    fun loadReceiptFragment(cashierInterface: CashierPhoneInterface) {
        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentReceipt(fragment) })
    }

    fun loadFragment2(cashierInterface: CashierPhoneInterface) {
        disposables?.add(
            getHistoryListFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentHistoryList(fragment) })
    }

    private fun getListFragmentPhone(cashierInterface: CashierPhoneInterface): Observable<ListItemPhoneFragment> {
        // Observable.just builds the fragment at once, on the calling thread. Only delivery to the
        // view moves to the main thread.
        return Observable.just(ListItemPhoneFragment(cashierInterface, false))
    }
    private fun getPaymentFragment(cashierInterface: CashierPhoneInterface): Observable<PaymentPhoneFragment> {
        return Observable.just(PaymentPhoneFragment.newInstance(cashierInterface))
    }

    private fun getReceiptFragment(cashierInterface: CashierPhoneInterface): Observable<ReceiptPhoneFragment> {
        return Observable.just(ReceiptPhoneFragment.newInstance(cashierInterface))
    }

    private fun getDiscountFragment(cashierInterface: CashierPhoneInterface): Observable<DiscountPhoneFragment> {
        return Observable.just(DiscountPhoneFragment.newInstance(cashierInterface))
    }

    private fun getHistoryListFragment(cashierInterface: CashierPhoneInterface): Observable<HistoryListPhoneFragment> {
        return Observable.just(HistoryListPhoneFragment(cashierInterface))
    }

    fun loadTax(): ArrayList<MasterTax> = MasterTax.getTaxListWithApplicableItems(context)

    fun loadDiscount(): ArrayList<MasterDiscount> = MasterDiscount.getDiscountList(context)

    /**
     * A null account ID or device number becomes 0, so the lookup always gets two Ints and never
     * sees null.
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?) = MasterCashBankAccount.getAccountByIDAndDevice(context, accountID ?: 0, accountDeviceNo ?: 0)

    fun refreshListPromo() {
        // Replaces the cached promo list each call; it stays null until the first call.
        _listPromo = MasterPromo.getListPromoToday(context)
    }

    // Reloads the sale from storage, orders its items by detail number and publishes it
    private fun callEventSetsale(data: Sale) {
        // Reloads by TransactionID rather than using the passed object, so subscribers get the
        // stored state, not whatever the caller holds in memory.
        val saleData = Sale().getSaleByID(context, data.TransactionID)
        // Set on the reloaded copy before publishing so receivers of this event see the
        // order-print flag already set to skip.
        saleData.skipCetakPesanan = true
        // Sorts in place, so the published sale carries its items in detail-number order.
        Collections.sort(saleData.Details_Item, Sale.DetailNumber_SaleItemDetail())
        rxBus.publish(EventSetSale(saleData))
    }
    fun callEventBottomNav(visible: Boolean){
        // Wrapped in Event and posted through the fragment's shared companion value, not through
        // the RxBus.
        CashierPhoneFragment.eventBottomNavVisibility.value = Event(EventBottomNavVisibility(visible))
    }
}
