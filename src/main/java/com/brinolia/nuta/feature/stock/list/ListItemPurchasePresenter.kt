/*
 * Loads stock items and non-sales categories from the local database and hands them to a
 * ListItemStokInterface view, and forwards events from the RxBus to that same view. Item queries
 * run as raw SQL on the runtime DAO, and each row gets its ingredients, variants and modifiers
 * attached before the list is wrapped in Observable.just. Because Observable.just takes an already
 * computed value, the database work runs at call time on the caller's thread, and only delivery
 * moves to the main thread. listen() must be called for bus events to reach the view. All
 * subscriptions go into the shared disposables, and every view call is null-safe on mvpView.
 */
package com.brinolia.nuta.feature.stock.list

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventAddItem
import com.brinolia.nuta.model.EventModel.EventCategory
import com.brinolia.nuta.model.EventModel.EventDeleteProdukInPurchase
import com.brinolia.nuta.model.EventModel.EventInputCategory
import com.brinolia.nuta.model.EventModel.EventPurchase
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventUpdateItemPayment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ListItemPurchasePresenter @Inject constructor(
        @ActivityContext val context: Context,
        val dbAdapter: DBAdapter,
        val rxBus: RxBus
) : BasePresenter<ListItemStokInterface>() {

    /**
     * MasterItem.deleteItem reports success with an empty string, and any other text is passed to
     * the view as the error message. The callback runs before the view is notified, so the caller
     * learns the outcome first.
     */
    fun deleteItem(masterItem: MasterItem, pos: Int, callback:(status : Boolean) -> Unit) {
        val status = masterItem.deleteItem(context!!)
        if (status.isEmpty()) {
            callback.invoke(true)
            mvpView?.onSuccessDeleteData(masterItem, pos)
        } else {
            callback.invoke(false)
            mvpView?.setError(status)
        }
    }

    /**
     * Subscribes to seven bus event types, each delivered on the main thread. Each call adds a
     * fresh set of subscriptions, so calling it twice makes every event reach the view twice.
     */
    fun listen(){
        disposables?.add(rxBus
                .listen(EventCategory::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    loadCategories(
                            it.data,
                            it.withRefreshItem,
                            it.itemCreated
                    )
                })

        // EventPurchase is handled exactly like EventCategory, so either event reloads categories
        // with the same flags.
        disposables?.add(rxBus
                .listen(EventPurchase::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    loadCategories(
                            it.data,
                            it.withRefreshItem,
                            it.itemCreated
                    )
                })

        disposables?.add(rxBus
                .listen(EventPurchaseRefresh::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Other CLASS values are ignored, so a refresh aimed at another screen does
                    // not reload this list.
                    if (it.isClass == EventPurchaseRefresh.CLASS.ListItemFragment){
                        mvpView?.refreshData()
                    }
                })

        disposables?.add(rxBus
                .listen(EventAddItem::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.addItem(event.masterItem, event.isDifferentCategory, event.selectedCategory)
                })

        disposables?.add(rxBus
                .listen(EventInputCategory::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.onEventCategory(event.category, event.event)
                })

        disposables?.add(rxBus
                .listen(EventDeleteProdukInPurchase::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.onSuccessDeleteData(event.masterItem, event.position)
                })

        disposables?.add(rxBus
                .listen(EventUpdateItemPayment::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.onUpdateItem(
                            event.masterItem,
                            event.selectedCategory,
                            event.adapterPos,
                            event.listPos,
                            event.isDifferentCategory)
                })
    }

    fun loadAllItem() {
        disposables?.add(getAllItemNonPenjualan()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setAllItem(it)
                })
    }

    /**
     * The query runs as soon as this is called, not when the Observable is subscribed.
     */
    private fun getAllItemNonPenjualan() : Observable<List<MasterItem>> {
        return Observable.just(MasterItem.getAllMasterItemNonPenjualan(context!!))
    }

    /**
     * Filters an already loaded item list in memory instead of querying, and pushes the filtered
     * result to the view even when it is empty.
     */
    fun loadData(categorySelected: MasterCategory?, masterItems: List<MasterItem>) {
        val totalitem = ArrayList<MasterItem>()
        val nonpenjualan = MasterCategory.getCategoryListNonPenjualanWithoutLainnya(context!!)
        // Keys combine category id and device number, for example RealCategoryID 5 on DeviceNo 2
        // gives "5.2", because the same id can exist on different devices.
        val map = HashMap<String, MasterCategory>().apply {
            for (item in nonpenjualan){
                put("${item.RealCategoryID}.${item.DeviceNo}", item)
            }
        }

        masterItems.forEach { data ->
            // "Lainnya" collects the items whose category is not among the known non-sales categories
            val isLainnya = categorySelected != null && categorySelected.CategoryID == 0

            if (isLainnya) {
                // Keeps the item only when its "CategoryID.CategoryDeviceNo" pair is missing from
                // the map, for example an item in category 9 on device 1 is kept if no "9.1" entry
                // exists.
                if (!map.containsKey("${data.CategoryID}.${data.CategoryDeviceNo}")) {
                    totalitem.add(data)
                }
            } else {
                // A null category matches nothing, so the view receives an empty list.
                val found = (categorySelected != null && data.CategoryID == categorySelected.RealCategoryID)
                // Both the id and the device number must match. The same id on another device is
                // excluded.
                if (found && data.CategoryDeviceNo == categorySelected!!.DeviceNo) { totalitem.add(data) }
            }
        }
        mvpView?.setItems(totalitem)
    }

    /**
     * A non-empty result replaces the shown items. An empty result does not clear the list but
     * reloads categories and asks the view to refresh.
     */
    fun loadData(categorySelected: MasterCategory?) {
        disposables?.add(getMasterItem(categorySelected)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ masterItems ->
                    if (masterItems.size > 0){
                        mvpView?.setItems(masterItems)
                    }else{
                        loadCategories(true)
                    }
                }, { mvpView?.setError(it.localizedMessage ?: it.toString())})
        )
    }

    /**
     * Only the empty case triggers anything: categories are reloaded with a refresh, and a
     * non-empty result is discarded.
     */
    fun checkItemByCategory(category: MasterCategory?){
        disposables?.add(getMasterItem(category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ masterItems ->
                    if (masterItems.size == 0){
                        loadCategories(true)
                    }
                }, { mvpView?.setError(it.localizedMessage ?: it.toString())})
        )
    }

    fun loadData(keyword: String) {
        disposables?.add(getMasterItem(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mvpView?.setItems(it)
                }, { mvpView?.setError(it.localizedMessage ?: it.toString())})
        )
    }

    /**
     * Used when categories must be reloaded without reporting a newly added item.
     */
    fun loadCategories(withRefreshItem: Boolean = false)  {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mvpView?.setCategories(it)
                    if (withRefreshItem) mvpView?.refreshData()
                }, { mvpView?.setError(it.localizedMessage ?: it.toString())})
        )
    }

    /**
     * onSuccessAddData is sent only when both flags are true. With only withRefreshItem set, the
     * view just gets the new categories.
     */
    fun loadCategories(masterCategory: MasterCategory?, withRefreshItem: Boolean = false, itemCreated: Boolean = false)  {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mvpView?.setCategories(it)
                    if (withRefreshItem && itemCreated) mvpView?.onSuccessAddData(masterCategory)
                }, { mvpView?.setError(it.localizedMessage ?: it.toString())})
        )
    }

    private fun getCategory() : Observable<List<MasterCategory>> {
        return Observable.just(MasterCategory.getCategoryListNonPenjualan(context!!))
    }

    /**
     * Chooses one of three queries. A null category selects every item with Stock=1.
     * RealCategoryID 0 selects items whose category and device pair has no mastercategory row. Any
     * other category matches both fields exactly, for example RealCategoryID 7 and DeviceNo 3 give
     * "mi.CategoryID=7 AND mi.CategoryDeviceNo=3".
     */
    private fun getMasterItem(categorySelected: MasterCategory?) : Observable<List<MasterItem>> {
        var QUERY = "SELECT mi.* FROM MasterItem mi" +
                " WHERE mi.CategoryID=${categorySelected?.RealCategoryID}" +
                " AND mi.CategoryDeviceNo=${categorySelected?.DeviceNo}" +
                " AND mi.Stock=1" +
                " ORDER BY mi.RowNumber"

        if (categorySelected != null) {
            if (categorySelected.RealCategoryID == 0){
                QUERY = "SELECT mi.* FROM MasterItem mi" +
                        " LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo" +
                        " WHERE mc.RealCategoryID IS NULL" +
                        " AND mi.Stock=1" +
                        " ORDER BY mi.RowNumber"
            }
        }

        if (categorySelected == null) {
            // The LEFT JOIN keeps every item here, since nothing filters on mc.
            QUERY = "SELECT mi.* FROM MasterItem mi" +
                    " LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo" +
                    " WHERE mi.Stock=1" +
                    " ORDER BY mi.RowNumber"
        }

        val ItemRuntimeDao = dbAdapter.getMasterItemRuntimeDao()
        val rawResults = ItemRuntimeDao.queryRaw(QUERY, ItemRuntimeDao.rawRowMapper)

        val list = ArrayList<MasterItem>()
        rawResults.results.forEach {
            // Each returned item triggers three further detail lookups, so the cost grows with the
            // number of rows.
            it.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, it.RealItemID, it.DeviceNo)
            it.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, it.RealItemID, it.DeviceNo)
            it.Details_Modifier = MasterItemDetailModifier.getModifier(context, it.RealItemID, it.DeviceNo)
            list.add(it)
        }
        return Observable.just(list)
    }

    /**
     * Matches a keyword anywhere in the item name, case-insensitively, by uppercasing both sides.
     * For example "tea" becomes the pattern "%TEA%". Only items with Stock=1 are returned.
     */
    private fun getMasterItem(keyword: String) : Observable<List<MasterItem>> {
        var QUERY = "SELECT mi.* FROM MasterItem mi" +
                " WHERE Stock=1 AND UPPER(mi.ItemName) like ?"+
                " ORDER BY mi.RowNumber "

        val ItemRuntimeDao = dbAdapter.getMasterItemRuntimeDao()
        val rawResults = ItemRuntimeDao.queryRaw(QUERY, ItemRuntimeDao.rawRowMapper, "%${keyword.toUpperCase()}%")

        val list = ArrayList<MasterItem>()
        rawResults.results.forEach {
            it.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, it.RealItemID, it.DeviceNo)
            it.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, it.RealItemID, it.DeviceNo)
            it.Details_Modifier = MasterItemDetailModifier.getModifier(context, it.RealItemID, it.DeviceNo)
            list.add(it)
        }
        return Observable.just(list)
    }

    /**
     * Returns its result directly instead of through an Observable. It filters on IsProduct=1
     * rather than Stock=1, and matches the keyword against either the name or the barcode.
     */
    fun scanItem(keyword: String): List<MasterItem> {
        var QUERY = "SELECT mi.* FROM MasterItem mi" +
                " WHERE IsProduct=1 AND (UPPER(mi.ItemName) like ? OR UPPER(mi.Barcode) like ?)"+
                " ORDER BY mi.RowNumber "

        val ItemRuntimeDao = dbAdapter.getMasterItemRuntimeDao()
        // The same uppercased pattern is bound to both placeholders, one for ItemName and one for
        // Barcode.
        val rawResults = ItemRuntimeDao.queryRaw(QUERY, ItemRuntimeDao.rawRowMapper,
                "%${keyword.toUpperCase()}%", "%${keyword.toUpperCase()}%")

        val list = ArrayList<MasterItem>()
        rawResults.results.forEach {
            it.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, it.RealItemID, it.DeviceNo)
            it.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, it.RealItemID, it.DeviceNo)
            it.Details_Modifier = MasterItemDetailModifier.getModifier(context, it.RealItemID, it.DeviceNo)
            list.add(it)
        }
        return list
    }

}
