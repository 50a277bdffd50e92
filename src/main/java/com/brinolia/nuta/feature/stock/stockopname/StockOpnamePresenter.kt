/*
 * Connects the stock opname screen to the event bus and storage. listen maps SAVE and DELETE
 * button clicks to the view. loadFragment builds both child fragments and delivers them on the
 * main thread. saveData turns the receipt stocks into one StockOpname with a detail per stock and
 * stores it. An error text goes to setError; on success the view is told to reset. Results go to
 * the attached mvpView, so listen and loadFragment only act after attachView, and detachView stops
 * delivery.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.service.InstanceWorker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

class StockOpnamePresenter @Inject constructor(@ActivityContext val context: Context,
                                               val rxbus: RxBus) : BasePresenter<StockOpnameInterface>() {

    fun listen() {
        disposables?.add(
                rxbus.listen(EventThreeButton::class.java).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe { t: EventThreeButton ->
                            if (t.mode == EventThreeButton.MODE.CLICK&&t.isStockOpnameFragment) {
                                when (t.button) {
                                    EventThreeButton.BUTTON.SAVE -> {
                                        mvpView?.buttonSave()
                                    }
                                    EventThreeButton.BUTTON.DELETE -> {
                                        mvpView?.clearStock()
                                    }
                                    else -> {}
                                }
                            }
                        })
    }

    /**
     * Each Observable.just emits its fragment once. The fragment is built when the call is made,
     * with the given interface, and is delivered to mvpView, not to that argument.
     */
    fun loadFragment(stockOpnameInterface: StockOpnameInterface) {
        disposables?.add(getListStockFragment(stockOpnameInterface).observeOn(AndroidSchedulers.mainThread()).subscribe {
            mvpView?.setFragmentListItemStockOpname(it)
        })
        disposables?.add(
                getReceiptFragment(stockOpnameInterface).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mvpView?.setFragmentReceiptStockOpname(it)
                }
        )
    }

    private fun getListStockFragment(stokInterface: StockOpnameInterface): Observable<ListItemStockFragment> {
        return Observable.just(ListItemStockFragment(stokInterface))
    }

    private fun getReceiptFragment(stokInterface: StockOpnameInterface): Observable<ReceiptStockOpnameFragment> {
        return Observable.just(ReceiptStockOpnameFragment.newInstance(stokInterface))
    }

    fun saveData(data: ArrayList<Stock>?) {
        val opname = StockOpname()
        opname.Details_Item = ArrayList()
        // A null or empty list leaves Details_Item empty, and addStockOpname is still called.
        data?.forEach {
            val stockDetail = StockOpnameDetail(it)
            opname.Details_Item.add(stockDetail)
            InstanceWorker.startWorker(context)
        }

        // a non-empty result is an error message
        val result = opname.addStockOpname(context)
        if (result.isNotEmpty()) {
            mvpView?.setError(result)
        } else {
            //reset stocks
            data?.let {
                Log.d("logListUpdated", "resetStockOnPresnterSuccess")

                // Only reached on success with a non-null list; the view then rereads the receipt
                // itself.
                mvpView?.resetStock(it)
            }


        }
    }

}
