/*
 * Forwards Purchase events from the RxBus to the attached view as a payment total, and looks up
 * cash or bank accounts by ID and device. Call attachView before listen so mvpView is set when
 * events arrive; the subscription is held in the base disposables collection.
 */
package com.brinolia.nuta.feature.stock.payment

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class PaymentStockPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val rxBus: RxBus
) : BasePresenter<PaymentStockInterface>() {
    override fun attachView(baseInterface: PaymentStockInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun listen(){
        disposables?.add(
            rxBus.listen(Purchase::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The shown total includes rounding, e.g. Total 10000 plus Rounding 50 gives
                    // 10050.
                    mvpView?.setTotal(it.Total+it.Rounding)
                }
        )
    }

    fun getBankAccount(accID: Int?, accDevNo: Int?): MasterCashBankAccount? {
        // A null ID or device number is passed to the account lookup as 0.
        return MasterCashBankAccount.getAccountByIDAndDevice(context, accID ?: 0, accDevNo ?: 0)
    }
}
