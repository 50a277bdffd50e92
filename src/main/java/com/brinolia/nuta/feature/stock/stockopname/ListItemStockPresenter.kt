/*
 * Presenter behind a stock-opname item list: it listens for bus events, reads categories and
 * master items from the local database, fetches current stock for an outlet from the web service,
 * and pushes the filtered results to the attached view. listen() must run before any bus-driven
 * update reaches the view; every subscription is added to the shared disposables, so nothing is
 * registered while that container is null. View calls go through the nullable mvpView and are
 * observed on the main thread. Stock rows, master items and categories are matched by an ID plus a
 * device number, often joined into one "ID.device" string key.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventAddItemStock
import com.brinolia.nuta.model.EventModel.EventCategory
import com.brinolia.nuta.model.EventModel.EventInputCategory
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.EventModel.EventSinkronItemStock
import com.brinolia.nuta.model.EventModel.EventStockCategory
import com.brinolia.nuta.model.EventModel.EventUpdateItemStock
import com.brinolia.nuta.network.InterfaceWS

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.sql.SQLException

import javax.inject.Inject

/**
 * Takes the activity context, database adapter, event bus and web service by injection; none of
 * them is replaced after construction.
 */
class ListItemStockPresenter @Inject constructor(@param:ActivityContext val context: Context, val dbAdapter: DBAdapter, val rxBus: RxBus,
                                                 val ws: InterfaceWS) : BasePresenter<ListItemStockInterface>() {

    /**
     * Maps each bus event type to one load or one view callback, and delivers all of them on the
     * main thread.
     */
    fun listen() {
        disposables?.add(rxBus.listen(EventCategory::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            loadCategories(event.data, event.withRefreshItem)
        })
        disposables?.add(rxBus.listen(EventStockCategory::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            loadAllItem()
            // The item list is requested first, so setAllItem is queued ahead of the category
            // result from the same event.
            loadCategories(event.data, event.withRefreshItem)
        })

        disposables?.add(rxBus.listen(EventInputCategory::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            mvpView?.onEventCategory(event.category, event.event)
        })

        disposables?.add(rxBus.listen(EventRefresh::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            if (event.isClass == EventRefresh.CLASS.ListItemStockFragment) {
                mvpView?.refreshData(true)
            }
        })

        disposables?.add(rxBus.listen(EventUpdateItemStock::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            mvpView?.onSuccessUpdateItem(event.masterItem, event.selectedCategory, event.adapterPos, event.listPos, event.isDifferentCategory, event.prevCategoryId)
        })

        disposables?.add(rxBus.listen(EventAddItemStock::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            mvpView?.onSuccessAddItem(event.masterItem, event.selectedCategory, event.isDifferentCategory)
        })

        disposables?.add(rxBus.listen(EventSinkronItemStock::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            mvpView?.onSinkronWithPayment(event.masterItem, event.selectedCategory)
        })
    }

    /**
     * The category query runs as soon as getCategory() is called, because Observable.just
     * evaluates its argument at once. When withRefreshItem is true, onSuccessAddData runs before
     * setCategories.
     */
    fun loadCategories(masterCategory: MasterCategory?, withRefreshItem: Boolean = false) {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categoryList ->
                    if (withRefreshItem) {
                        mvpView?.onSuccessAddData(masterCategory)
                    }
                    mvpView?.setCategories(categoryList)
                }) { throwable -> mvpView?.setError(throwable.localizedMessage ?: throwable.toString()) })
    }

    /**
     * Filters the given stock in memory and never queries stock again. With category ID 0 it keeps
     * stock whose category is not in the non-sales list; with another category it keeps stock
     * matching that category's real ID and device number; with null it passes an empty list to
     * setItems.
     */
    fun setData(categorySelected: MasterCategory?, stockList: ArrayList<Stock>) {
        val list: ArrayList<Stock> = ArrayList()
        val categoryListenable: MutableList<MasterCategory> = MasterCategory.getCategoryListNonPenjualanWithoutLainnya(context)
        val mapCategory = HashMap<String, MasterCategory>()
        for (item in categoryListenable) {
            // For example, RealCategoryID 5 on device 2 gives the key "5.2", the same format the
            // loop below builds from each item's CategoryID and CategoryDeviceNo.
            val key = "${item.RealCategoryID}.${item.DeviceNo}"
            mapCategory[key] = item
        }
        for (item in stockList) {
            // This test reads CategoryID, while the branch below compares items against
            // RealCategoryID.
            if (categorySelected?.CategoryID == 0) {
                // Category 0 collects stock whose category is not a known non-sales category
                val key = item.masterItem.CategoryID.toString() + "." + item.masterItem.CategoryDeviceNo
                if (!mapCategory.containsKey(key)) {
                    list.add(item)
                }
            } else if (categorySelected != null) if (item.masterItem.CategoryID == categorySelected.RealCategoryID) {
                if (item.masterItem.CategoryDeviceNo == categorySelected.DeviceNo) {
                    list.add(item)
                }
            }
        }

        mvpView?.setItems(list)
    }

    /**
     * Unlike the other overload, the categories are set first, and refreshData(false) then reloads
     * the items.
     */
    fun loadCategories(withRefreshItem: Boolean = false) {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categoryList ->
                    mvpView?.setCategories(categoryList)
                    if (withRefreshItem) {
                        mvpView?.refreshData(false)
                    }
                }) { throwable -> mvpView?.setError(throwable.localizedMessage ?: throwable.toString()) })
    }

    /**
     * Searches master items by name and keeps only the stock rows whose item ID and device number
     * match a found item.
     */
    fun setData(keyword: String, stockList: java.util.ArrayList<Stock>) {
        disposables?.add(getMasterItem(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ itemList ->
                    val list: ArrayList<Stock> = ArrayList()
                    // The result follows the order of the item query (RowNumber), not the order of
                    // stockList; stock rows with no matching item are dropped.
                    itemList.forEach { item ->
                        stockList.forEach lit@{ stock ->
                            if (stock.ItemID == item.RealItemID && stock.ItemDeviceNo == item.DeviceNo) {
                                list.add(stock)
                                return@lit
                            }
                        }
                    }
                    mvpView?.setItems(list)
                },
                        { throwable -> mvpView?.setError(throwable.localizedMessage ?: throwable.toString()) }))
    }

    /**
     * Runs the query on the calling thread while the Observable is being built, not on
     * subscription.
     */
    private fun getAllItemNonPenjualan(): Observable<List<MasterItem>> {
        return Observable.just(MasterItem.getAllMasterItemNonPenjualan(context))
    }

    /**
     * Runs the query right away, on the calling thread, like getAllItemNonPenjualan.
     */
    private fun getCategory(): Observable<List<MasterCategory>> {
        return Observable.just<List<MasterCategory>>(MasterCategory.getCategoryListNonPenjualan(context))
    }

    @Throws(SQLException::class)
    private fun getMasterItem(categorySelected: MasterCategory?): Observable<List<MasterItem>> {
        var where = "SELECT mi.* FROM MasterItem mi WHERE mi.CategoryID=${categorySelected?.RealCategoryID} AND mi.CategoryDeviceNo=${categorySelected?.DeviceNo} ORDER BY mi.RowNumber"
        if (categorySelected?.RealCategoryID == 0) {
            where = "SELECT mi.* FROM MasterItem mi LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo WHERE mc.RealCategoryID IS NULL ORDER BY mi.RowNumber"
        }
        if (categorySelected == null) {
            where = "SELECT mi.* FROM MasterItem mi LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo ORDER BY mi.RowNumber"
        }

        val queryBuilder = dbAdapter.masterItemRuntimeDao
        val rawResults = queryBuilder.queryRaw(where, queryBuilder.rawRowMapper)
        val items = ArrayList<MasterItem>()
        for (item in rawResults.results) {
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(
                    DBAdapter.getInstance(context),
                    context,
                    item.RealItemID,
                    item.DeviceNo)
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter,
                    context,
                    item.RealItemID,
                    item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(
                    context,
                    item.RealItemID,
                    item.DeviceNo)

            items.add(item)
        }
        return Observable.just(items)
    }

    private fun getMasterItem(keyword: String): Observable<List<MasterItem>> {
        // Both the column and the keyword are upper-cased, so the match ignores case. The keyword
        // is bound as a parameter wrapped in %, so an empty keyword matches every non-null name.
        val where = "SELECT mi.* FROM MasterItem mi WHERE UPPER(mi.ItemName) like ? ORDER BY mi.RowNumber "
        val queryBuilder = dbAdapter.masterItemRuntimeDao
        val rawResults = queryBuilder.queryRaw(where, queryBuilder.rawRowMapper, "%${keyword.toUpperCase()}%")
        val items = ArrayList<MasterItem>()
        // Each found item gets its ingredients, variants and modifiers loaded, so every item costs
        // extra queries before the list is emitted.
        for (item in rawResults.results) {
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(
                    DBAdapter.getInstance(context),
                    context,
                    item.RealItemID,
                    item.DeviceNo)
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter,
                    context,
                    item.RealItemID,
                    item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(
                    context,
                    item.RealItemID,
                    item.DeviceNo)

            items.add(item)
        }
        return Observable.just(items)
    }

    /**
     * Has no error handler, so a failure in this stream does not reach setError.
     */
    fun loadAllItem() {
        disposables?.add(getAllItemNonPenjualan().observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            mvpView?.setAllItem(result)
        })
    }

    /**
     * firstTime and loop together make a single retry. A failed first call reissues the request
     * with firstTime and loop both true, so the error is shown only once. If that retry fails as
     * well, it does not call again, so there is at most one retry.
     */
    fun loadData(goposOptions: GoposOptions, dictAllItems: HashMap<String, MasterItem>, firstTime: Boolean = false, loop: Boolean = false) {
        // The request goes to the web service for the outlet in goposOptions, and the response is
        // handled on the main thread.
        disposables?.add(uiSubscribe(ws.getCurrentStok(goposOptions.OutletID).observeOn(AndroidSchedulers.mainThread()), { response ->
            if (response.status == "OK") {
                val stockList = ArrayList<Stock>()
                response.data.forEach { it ->
                    val newItem = Stock()
                    val itemID = it.itemID.toInt()
                    val deviceNo = it.itemDeviceNo
                    // Same key format as dictAllItems; for example, item ID "12" on device 3 gives
                    // "12.3".
                    val index = "${it.itemID}.${it.itemDeviceNo}"

                    newItem.ItemID = it.itemID.toInt()
                    newItem.ItemDeviceNo = it.itemDeviceNo
                    newItem.ItemName = it.item
                    // The counted quantity starts at zero and the server's quantity is kept as the
                    // balance; the category overload below fills both with the server quantity.
                    newItem.Quantity = 0.0
                    newItem.Balance = it.qty
                    newItem.Unit = it.satuan
                    newItem.Note = ""

                    // The preloaded map avoids one database lookup per row; a row missing from the
                    // map falls back to a query by ID and device number.
                    if (dictAllItems.containsKey(index)) {
                        newItem.masterItem = dictAllItems[index]
                    } else {
                        newItem.masterItem = MasterItem.getItemByIDAndDevice(context, itemID, deviceNo)
                    }
                    stockList.add(newItem)
                }
                mvpView?.loadStockOpnameData(stockList)
            } else {
                // Only the first, non-retry call reports the status to the view.
                if (!loop) {
                    mvpView?.setError("Error: ${response.status}")
                }
                // Retries quietly; errors are only shown for the non-looping request
                if (firstTime && !loop) {
                    loadData(goposOptions, dictAllItems,true,true)
                }
            }
        }, { throwable ->
            if (!loop) {
                mvpView?.setError("${throwable.message ?: throwable.toString()}")
            }
            if (firstTime && !loop) {
                loadData(goposOptions, dictAllItems,true,true)
            }
        }))
    }

    /**
     * Keyword variant: it uses no item cache and leaves Quantity at the Stock default. It makes
     * one attempt and reports every failure.
     */
    fun loadData(keyword: String, goposOptions: GoposOptions) {
        disposables?.add(uiSubscribe(ws.getCurrentStok(goposOptions.OutletID).observeOn(AndroidSchedulers.mainThread()), { response ->
            if (response.status == "OK") {
                val stockList = ArrayList<Stock>()
                response.data.forEach { it ->
                    val newItem = Stock()
                    val itemID = it.itemID.toInt()
                    val deviceNo = it.itemDeviceNo
                    newItem.ItemID = it.itemID.toInt()
                    newItem.ItemDeviceNo = it.itemDeviceNo
                    newItem.ItemName = it.item
                    newItem.Balance = it.qty
                    newItem.Unit = it.satuan
                    newItem.Note = ""
                    // Every row is resolved by a separate database lookup.
                    newItem.masterItem = MasterItem.getItemByIDAndDevice(context, itemID, deviceNo)
                    stockList.add(newItem)
                }
                // The keyword is passed along to the view together with the stock list.
                mvpView?.loadStockOpnameData(stockList, keyword)
            } else {
                mvpView?.setError("Error: ${response.status}")
            }
        }, { throwable -> mvpView?.setError("${throwable.message ?: throwable.toString()}") }))
    }

    /**
     * Applies the same three category cases as setData(category, stockList), but to master items;
     * the result goes to setMasterItems.
     */
    fun loadData(categorySelected: MasterCategory?, masterItems: List<MasterItem>) {
        val list: ArrayList<MasterItem> = ArrayList()
        val categoryListenable: MutableList<MasterCategory> = MasterCategory.getCategoryListNonPenjualanWithoutLainnya(context)
        val mapCategory = HashMap<String, MasterCategory>()
        for (item in categoryListenable) {
            val key = "${item.RealCategoryID}.${item.DeviceNo}"
            mapCategory[key] = item
        }
        for (item in masterItems) {
            if (categorySelected?.CategoryID == 0) {
                // Builds the same "CategoryID.CategoryDeviceNo" key as the category map above, so
                // category 0 keeps only items whose category is not in that map.
                val key = item.CategoryID.toString() + "." + item.CategoryDeviceNo
                if (!mapCategory.containsKey(key)) {
                    list.add(item)
                }
            } else if (categorySelected != null) if (item.CategoryID == categorySelected.RealCategoryID) {
                if (item.CategoryDeviceNo == categorySelected.DeviceNo) {
                    list.add(item)
                }
            }
        }

        mvpView?.setMasterItems(list)
    }

    /**
     * Category variant: it sets both Quantity and Balance to the server quantity, then hands the
     * selected category to the view with the list.
     */
    fun loadData(categorySelected: MasterCategory?, goposOptions: GoposOptions) {
        disposables?.add(uiSubscribe(ws.getCurrentStok(goposOptions.OutletID).observeOn(AndroidSchedulers.mainThread()), { response ->
            if (response.status == "OK") {
                val stockList = ArrayList<Stock>()
                response.data.forEach { it ->
                    val newItem = Stock()
                    val itemID = it.itemID.toInt()
                    val deviceNo = it.itemDeviceNo

                    newItem.ItemID = it.itemID.toInt()
                    newItem.ItemDeviceNo = it.itemDeviceNo
                    newItem.ItemName = it.item
                    newItem.Quantity = it.qty
                    newItem.Balance = it.qty
                    newItem.Unit = it.satuan
                    newItem.Note = ""
                    // Each row's master item comes from a separate database lookup.
                    newItem.masterItem = MasterItem.getItemByIDAndDevice(context, itemID, deviceNo)
                    stockList.add(newItem)
                }
                mvpView?.loadStockOpnameData(stockList, categorySelected)
            } else {
                mvpView?.setError("Error: ${response.status}")
            }
        }, { throwable -> mvpView?.setError("${throwable.message ?: throwable.toString()}") }))
    }

    fun deleteItem(m: MasterItem, pos: Int, callback: (isSuccess: Boolean) -> Unit) {
        // deleteItem returns a message; this method counts an empty one as success.
        val errDelete = m.deleteItem(context)
        if (errDelete.isEmpty()) {
            // The caller's callback runs before the view hears of the result, in both the success
            // and the failure branch.
            callback(true)
            mvpView?.successDelete(m, pos)
        } else {
            callback(false)
            // On failure the returned message is shown as the error, and the item is not passed to
            // successDelete.
            mvpView?.setError(errDelete)
        }
    }
}
