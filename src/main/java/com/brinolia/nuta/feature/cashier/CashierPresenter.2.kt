package com.brinolia.nuta.feature.cashier

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventSetSplitSale
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

@Suppress("UNCHECKED_CAST")
open class CashierPresenter(private val context: Context) : BasePresenter<CashierInterface>(),PrinterExecution.PrinterExecutionInterface {
    private var _listPromo:ArrayList<MasterPromo>? = null



    /**
     * Each fragment is built inside Observable.just before subscription, so construction happens
     * on the calling thread and only delivery moves to the main thread.
     */
    fun loadFragment(cashierInterface: CashierInterface, isTablet: Boolean) {
        // When disposables is null the subscription is not started at all.
        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentReceipt(it)
                }
        )

        disposables?.add(
            getListFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentList(it)
                }
        )

        disposables?.add(
            getPaymentFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentPayment(it)
                }
        )

        // On tablets the receipt fragment is requested a second time, so setFragmentReceipt runs
        // twice there.
        if (isTablet) {
            disposables?.add(
                    getReceiptFragment(cashierInterface)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it ->
                                mvpView?.setFragmentReceipt(it)
                            }
            )
        }





    }

    fun loadReceiptFragment(cashierInterface: CashierInterface, isTablet: Boolean){
        if (isTablet) {
            disposables?.add(
                    getReceiptFragment(cashierInterface)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it ->
                                mvpView?.setFragmentReceipt(it)
                            }
            )
        }
    }

    fun loadFragment2(cashierInterface: CashierInterface){
        disposables?.add(
                getHistoryListFragment(cashierInterface)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { it ->
                            mvpView?.setFragmentHistoryList(it)
                        }
        )
    }

    private fun getListFragment(cashierInterface: CashierInterface): Observable<ListItemFragment> {
        return Observable.just(ListItemFragment(cashierInterface,false))
    }

    private fun getPaymentFragment(cashierInterface: CashierInterface): Observable<PaymentFragment>{
        return Observable.just(PaymentFragment.newInstance(cashierInterface))
    }

    private fun getReceiptFragment(cashierInterface: CashierInterface): Observable<ReceiptFragment>{
        return Observable.just(ReceiptFragment.newInstance(cashierInterface))
    }

    private fun getHistoryListFragment(cashierInterface: CashierInterface): Observable<HistoryListFragment>{
        return Observable.just(HistoryListFragment(cashierInterface))
    }

    fun loadTax(): ArrayList<MasterTax> {
        val listTax = MasterTax.getTaxListWithApplicableItems(context)
        return listTax
    }

    fun loadDiscount(): ArrayList<MasterDiscount> {
        val listDiscount = MasterDiscount.getDiscountList(context)
        return listDiscount
    }

    /**
     * The masterOpsiMakan argument is not used; the list holds only today's promos.
     */
    fun refreshListPromo(masterOpsiMakan: MasterOpsiMakan) {
        _listPromo = MasterPromo.getListPromoToday(context)
    }

    /**
     * A null account ID or device number falls back to 0 for the lookup.
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?): MasterCashBankAccount {
        return MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            accountID ?: 0,
            accountDeviceNo ?: 0
        )
    }

    fun refreshRewardItemApplied(sale: Sale) {
        // Reward items are the lines with a negative FreePromoID. Removing them all lets promo
        // rewards be applied again without duplicates.
        val listItemReward = sale.Details_Item.filter { it.FreePromoID < 0 }
        sale.Details_Item.removeAll(listItemReward)

    }

    private fun observeEventSetSplitSale() {
        mvpView?.event?.observeNotHandled { lfx, event ->
            val data = event.contentIfNotHandled as EventSetSplitSale?
            data?.let { it ->


                it.saleDest.RepeatOrderNumber += 1
                // The destination sale is reopened for editing with its order-print step skipped,
                // and its repeat order number goes up by one per split applied.
                it.saleDest.skipCetakPesanan = true
                it.saleDest.IsReadOnly = false
                it.saleDest.IsEdit = true

                //set splitted order
                it.saleSource.isSplittedSale = true
                // Tax settings for the source sale are only adjusted when the view supplies a tax
                // list; with no view or a null list they stay as they were.
                mvpView?.listTax?.let { it1 ->
                    setTaxEnabledForSplittedSale(
                        it1,
                        it.saleSource
                    )
                }


                // The source sale's current deposit is copied as the amount used before editing,
                // so later totals start from the deposit already applied.
                it.saleSource.customerDepositUsedBeforeEdited =
                    it.saleSource.customerDeposit

                // Totals for the source sale are recounted with an empty list and a new account
                // object rather than the screen's current selections.
                countTotal(it.saleSource, it.saleSource.opsiMakan, arrayListOf(),MasterCashBankAccount())
                mvpView?.setSaleSplitted(it.saleSource)
                mvpView?.setSale(it.saleDest)

                // Payment waits for the owning lifecycle to reach the resumed state, so a sale
                // split while the screen is paused is paid only after it comes back.
                if (it.isPay) {
                    lfx.lifecycleScope.launchWhenResumed {
                        paySplittedSale()
                    }
                }

            }
        }
    }
}
