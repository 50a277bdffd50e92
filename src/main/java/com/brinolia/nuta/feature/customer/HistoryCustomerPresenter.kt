/*
 * Loads one customer and that customer's sales history for a view. The first loadData looks up a
 * customer record and passes it to the view. The second loadData asks the web service for the
 * customer's history and converts each entry into an RptPeriodSales row. It marks the first row of
 * each sale number as a group header, then hands the list, or an error message, to the view.
 * getData builds the same kind of list from local report queries. A request starts only while
 * disposables is non-null, and each subscription is added to it.
 */
package com.brinolia.nuta.feature.customer

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.RptPeriodSales
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceWS

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class HistoryCustomerPresenter @Inject constructor(@ActivityContext val context: Context, val dbAdapter: DBAdapter, val ws: InterfaceWS) : BasePresenter<HistoryCustomerPresenter.Interface>() {

    fun loadData(id: Int, devno: Int) {
        if (disposables != null) {
            // Observable.just takes an already computed value, so the customer lookup runs right
            // away on the calling thread. observeOn moves only the delivery to the view onto the
            // main thread.
            val disposable = Observable.just(MasterCustomer.getCustomerByIDAndDeviceStatic(context, id, devno))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mvpView?.setMasterCustomer(it)
                    })
            disposables?.add(disposable)
        }
    }

    fun loadData(goptions: GoposOptions, mi: MasterCustomer) {
        if (disposables != null) {
            //Online
            val disposable = ws.getCustomerHistory2(goptions.OutletID, mi.RealCustomerID, mi.DeviceNo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .uiSubscribe({ result ->
                        val totalItem = ArrayList<RptPeriodSales>()
                        val arrHeader = ArrayList<String>()

                        for (e in result.customerHistory) {
                            val item = RptPeriodSales()
                            item.SaleNumber = e.nomor
                            // tanggal must contain a comma. For "D, T" the split gives "D" and "
                            // T", and substring(1) removes the leading space so the time is "T".
                            item.SaleDate = e.tanggal.split(",")[0]
                            item.SaleTime = e.tanggal.split(",")[1].substring(1)
                            item.CustomerName = e.pelanggan
                            item.ItemName = e.item
                            if (e.varian.isNotEmpty()) {
                                item.ItemName += " " + e.varian
                            }
                            if (e.pilihanExtra.isNotEmpty()) {
                                // Extra choices are joined to the name with the literal marker
                                // "#n" rather than a space.
                                item.ItemName += "#n" + e.pilihanExtra
                            }
                            item.UnitPrice = e.hargaSatuan.toDouble()
                            item.Quantity = e.qty.toDouble()
                            item.SubTotal = e.subTotal.toDouble()
                            item.Discount = e.diskon

                            // Only the first row seen for each sale number becomes a header. For
                            // sale numbers A, A, B the flags are true, false, true, so rows of one
                            // sale are expected to arrive together.
                            if (!arrHeader.contains(item.SaleNumber)) {
                                item.IsGroupHeader = true
                                arrHeader.add(item.SaleNumber)
                            } else {
                                item.IsGroupHeader = false
                            }

                            totalItem.add(item)
                        }

                        val items = ArrayList(totalItem)
                        mvpView?.setItems(items)
                    }, { err ->
                        mvpView?.setError(err.message ?: "Unable to connect")
                    }, {})
            disposables?.add(disposable)
        }
    }

    /**
     * Builds the history from local queries: sale lines come from one query and modifier text,
     * keyed per line, from another.
     */
    private fun getData(goptions: GoposOptions, mi: MasterCustomer): ArrayList<RptPeriodSales> {
        val rpt = RptPeriodSales()
        val arr = rpt.getCustomerSaleHistory(context, goptions, mi.RealCustomerID, mi.DeviceNo)
        val arrModifier = rpt.getCustomerSaleModifierHistory(context, goptions, mi.RealCustomerID, mi.DeviceNo)

        val myArr = ArrayList(arr)
        val arrHeader = ArrayList<String>()

        //Set Item Modifier
        for (rw in myArr) {
            if (!arrHeader.contains(rw.SaleNumber)) {
                rw.IsGroupHeader = true
                arrHeader.add(rw.SaleNumber)
            } else {
                rw.IsGroupHeader = false
            }

            // The key combines sale number, detail ID and detail device number, for example
            // "S1.5.2". The matching modifier text is appended to the item name with no separator.
            val itemModifier = rw.SaleNumber + "." + rw.SaleDetailID.toString() + "." + rw.SaleDetailDeviceNo.toString()
            if (arrModifier.containsKey(itemModifier))
                rw.ItemName += arrModifier[itemModifier]
        }

        val gh = ArrayList<String>()
        for (rw in myArr) {
            if (!gh.contains(rw.SaleNumber)) {
                rw.IsGroupHeader = true
                gh.add(rw.SaleNumber)
            } else {
                rw.IsGroupHeader = false
            }
        }
        return myArr
    }

    /**
     * The view receives the customer record and the history rows through these callbacks.
     */
    interface Interface : BaseInterface {
        fun setItems(t: ArrayList<RptPeriodSales>)
        fun setMasterCustomer(mi: MasterCustomer)
    }

}
