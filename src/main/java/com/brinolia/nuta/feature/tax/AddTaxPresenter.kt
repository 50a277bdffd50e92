/*
 * Backs the add/edit tax screen. It loads a tax with its applicable categories, items and dining
 * options, lists items grouped by sales category alongside active dining options, and passes save,
 * update and delete to MasterTax. Each write treats a non-empty returned message as an error. On
 * success it publishes EventRefreshTax on rxBus and then calls the matching success method on the
 * view.
 */
package com.brinolia.nuta.feature.tax

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshTax

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class AddTaxPresenter @Inject
constructor(@param:ActivityContext val context: Context, val dbAdapter: DBAdapter, val rxBus: RxBus) : BasePresenter<AddTaxInterface>() {

    // Only delegates to BasePresenter; the same holds for detachView.
    override fun attachView(baseInterface: AddTaxInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun loadTax(id: Int) {
        // getTax reads the row when called. The three detail lists are filled on the main thread,
        // and then the completed tax is handed to the view.
        disposables?.add(getTax(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tax ->
                    tax.Detail_ApplicableCategory = MasterTax.getListCategoryTax(context, tax)
                    tax.Detail_ApplicableItem = MasterTax.getListItemTax(context, tax)
                    tax.Detail_ApplicableOpsiMakan = MasterTax.getListOpsiMakan(context, tax)

                    mvpView?.setTax(tax)
                })
    }

    fun loadData() {
        // Both lists are built synchronously when loadData is called; only the delivery to the
        // view is posted to the main thread.
        disposables?.add(getItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items -> mvpView?.setListModel(items) })

        disposables?.add(getOpsiMakan()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list -> mvpView?.setListOpsiMakan(list) })
    }

    fun saveData(masterTax: MasterTax) {
        // addItem returns a message; an empty message means the save succeeded.
        val message = masterTax.addItem(context)

        if (message.isNotEmpty()) {
            mvpView?.setError(message)
        } else {
            // The refresh event goes out before the view is told of success; update and delete
            // follow the same order.
            rxBus.publish(EventRefreshTax())

            mvpView?.successSave()
        }
    }

    fun updateData(masterTax: MasterTax) {
        val message = masterTax.updateItem(context)

        if (message.isNotEmpty()) {
            mvpView?.setError(message)
        } else {
            rxBus.publish(EventRefreshTax())

            mvpView?.successUpdate()
        }
    }

    fun deleteData(masterTax: MasterTax) {
        val message = masterTax.deleteItem(context)

        if (message.isNotEmpty()) {
            mvpView?.setError(message)
        } else {
            rxBus.publish(EventRefreshTax())

            mvpView?.successDelete()
        }
    }

    private fun getTax(id: Int): Observable<MasterTax> {
        return Observable.just(MasterTax.getItemByID(context, id))
    }

    private fun getItems(): Observable<ArrayList<AddTaxActivity.Model>> {
        val categories = MasterCategory.getCategoryListPenjualan(context, false)

        val items = ArrayList<AddTaxActivity.Model>()
        for (category in categories) {
            val query: String

            // Categories with a nonzero RealCategoryID get their own items, matched on both
            // CategoryID and CategoryDeviceNo and ordered by RowNumber. Only three columns are
            // selected here.
            if (category.RealCategoryID != 0) {
                query = ("SELECT mi.DeviceNO, mi.RealItemId, mi.ItemName " +
                        "FROM MasterItem mi WHERE mi.CategoryID=" + category.RealCategoryID + " " +
                        "AND mi.CategoryDeviceNo=" + category.DeviceNo + " " +
                        "ORDER BY mi.RowNumber")

                val rawMapper = dbAdapter.masterItemRuntimeDao.queryRaw(query, dbAdapter.masterItemRuntimeDao.rawRowMapper)
                val masterItems = rawMapper.results

                items.add(AddTaxActivity.Model(category, masterItems))
            } else {
                // Items whose category no longer exists
                query = ("SELECT mi.* FROM MasterItem mi " +
                        "LEFT JOIN MasterCategory mc ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo " +
                        "WHERE mc.CategoryID IS NULL " +
                        "ORDER BY mi.RowNumber")

                val rawMapper = dbAdapter.masterItemRuntimeDao.queryRaw(query, dbAdapter.masterItemRuntimeDao.rawRowMapper)
                val masterItems = rawMapper.results

                items.add(AddTaxActivity.Model(category, masterItems))
            }
        }

        return Observable.just(items)
    }

    private fun getOpsiMakan(): Observable<ArrayList<MasterOpsiMakan>> {
        return Observable.just(MasterOpsiMakan.getListOpsiMakanAktif(context))
    }
}
