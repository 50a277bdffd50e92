/*
 * Loads sale items for a cashier item list, filters them by the logged-in user's category rights,
 * and hands them to the attached view. Items are read with raw SQL through the ORMLite runtime
 * DAO, their ingredient, variant and modifier details are attached, and their prices are refreshed
 * before they reach setItems or setAllItem. listen() subscribes to RxBus events and forwards each
 * one to the view on the main thread. A map keyed by name, barcode and id is filled by
 * loadAllItem, kept current by update events, and searched by scanItem2. A companion LiveData flag
 * tells observers whether any loaded item is a package, and updateRealIdSequence aligns the local
 * id counters with the local tables and a server response.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.UserCategory
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportCashBankIn
import com.brinolia.nuta.jsondataimport.ImportCashBankOut
import com.brinolia.nuta.jsondataimport.ImportPurchase
import com.brinolia.nuta.jsondataimport.ImportPurchaseItemDetail
import com.brinolia.nuta.jsondataimport.ImportSale
import com.brinolia.nuta.jsondataimport.ImportSaleDiningTableDetail
import com.brinolia.nuta.jsondataimport.ImportSaleDiscountDetail
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetail
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailIngredients
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailModifier
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailProduct
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailTax
import com.brinolia.nuta.jsondataimport.ImportStockOpname
import com.brinolia.nuta.jsondataimport.ImportStockOpnameDetail
import com.brinolia.nuta.model.EventModel.EventAddItem
import com.brinolia.nuta.model.EventModel.EventCategory
import com.brinolia.nuta.model.EventModel.EventDeleteInInputAct
import com.brinolia.nuta.model.EventModel.EventDeleteProduk
import com.brinolia.nuta.model.EventModel.EventInputCategory
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.EventModel.EventUpdateItem
import com.brinolia.nuta.model.EventModel.EventUpdateItemNote
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import javax.inject.Inject

/**
 * Every subscription goes through disposables?.add. When BasePresenter's disposables is null,
 * Kotlin does not evaluate the argument, so neither the query nor the subscription runs.
 */
class ListItemPresenter @Inject constructor(@ActivityContext val context: Context,
                                            val dbAdapter: DBAdapter,
                                            val rxBus: RxBus) : BasePresenter<ListItemInterface>() {

    companion object {
        /**
         * This flag lives in the companion object, so every presenter instance and every observer
         * share it. It starts as false and is overwritten by each load that posts to it.
         */
        private val itemsHasPacket = MutableLiveData(false)

        /**
         * Returns the shared instance itself rather than a copy, so callers can observe it and can
         * also write to it.
         */
        fun atLeastIOneItemHasPacket(): MutableLiveData<Boolean> {
            return itemsHasPacket
        }
    }

    /**
     * Keys have the form ItemName#Barcode#ItemID#, and the map is a LinkedHashMap, so scanItem2
     * returns matches in insertion order. Only loadAllItem and insertOrUpdateItemDict write to it,
     * and it stays empty until loadAllItem has delivered.
     */
    private val AllitemDictionary: MutableMap<String, MasterItem> = LinkedHashMap()

    /**
     * MasterItem.deleteItem returns an error message, and an empty message means the delete
     * succeeded. The callback runs before the view is told. The EventDeleteProduk handler relies
     * on that callback to write its permission record only after a successful delete.
     */
    fun deleteItem(m: MasterItem, pos: Int, callback: ((allow: Boolean) -> Unit)){
        val err = m.deleteItem(context)
        if (err.isEmpty()) {
            callback(true)
            mvpView?.onSuccessDeleteData(m, pos)
        } else {
            callback(false)
            mvpView?.setError(err)
        }
    }

    /**
     * Wraps the bulk delete in loading(true) and loading(false). If the delete throws, the
     * exception is swallowed and loading(false) still runs, so a busy indicator is always cleared.
     * The callback carries only the busy state, not whether the delete succeeded.
     */
    fun deleteAllDummiesItem(listMaster: ArrayList<MasterItem>, loading: ((isLoading: Boolean) -> Unit)) {
        try {
            loading(true)
            MasterItem.deleteAllDummiesItem(context, listMaster)
            loading(false)
        } catch (e: Exception) {
            loading(false)
        }
    }

    /**
     * Works like deleteAllDummiesItem. The optional progress bar is passed straight to
     * MasterItem.deleteAllData.
     */
    fun deleteAllData(listMaster: ArrayList<MasterItem>,
                      mProgressBar: ProgressBar? = null,
                      loading: ((isLoading: Boolean) -> Unit)) {
        try {
            loading(true)
            MasterItem.deleteAllData(context, listMaster, mProgressBar)
            loading(false)
        } catch (e: Exception) {
            loading(false)
        }
    }

    /**
     * Each handler is moved to the main thread with observeOn before it touches the view, because
     * events can be posted from any thread.
     */
    fun listen() {

        disposables?.add(rxBus.listen(EventCategory::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res -> loadCategories(res.data, res.withRefreshItem, res.itemCreated) }
        )

        disposables?.add(rxBus.listen(EventRefresh::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res ->
                    if (res.isClass === EventRefresh.CLASS.ListItemFragment) {
                        mvpView?.refreshData("loadAllItem")
                    }
                }

        )

        disposables?.add(rxBus.listen(EventAddItem::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res -> mvpView?.addItem(res.masterItem, res.isDifferentCategory, res.selectedCategory, res.isProduct) }

        )

        disposables?.add(rxBus.listen(EventUpdateItem::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res ->
                    mvpView?.onUpdateItem(res.masterItem, res.selectedCategory, res.adapterPos, res.listPos, res.isDifferentCategory, res.prevCategoryId, res.isCashier, res.isFromHistory)
                    // Runs after the view update so that scanItem2 finds the item under its new
                    // name or barcode instead of the old key.
                    insertOrUpdateItemDict(res.masterItem.ItemID, res.masterItem)
                }
        )

        disposables?.add(rxBus.listen(EventInputCategory::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res -> mvpView?.onEventCategory(res.category, res.event) }

        )

        disposables?.add(rxBus.listen(EventDeleteProduk::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res ->
                    if (res.masterItem.IsProduct) {
                        deleteItem(res.masterItem, res.position) { allow ->
                            if (allow) {
                                // Records who allowed the menu deletion. It points at the deleted
                                // item through RealItemID and DeviceNo, takes the username from
                                // the logged-in user, and leaves the reason blank.
                                val ap = AccessPermission()
                                ap.AccessCode = "AllowHapusMenu"
                                ap.AccessName = "Hapus Menu"
                                ap.ReferenceTable = "MasterItem"
                                ap.GivenByUsername = LoginHelper.getInstance().user.Username
                                ap.Reason = ""
                                ap.ReferenceID = res.masterItem.RealItemID
                                ap.ReferenceDeviceNo = res.masterItem.DeviceNo
                                ap.addItem(context)
                            }
                        }
                    }
                }

        )

        disposables?.add(rxBus.listen(EventDeleteInInputAct::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res -> if (res.masterItem.IsProduct) run { mvpView?.onSuccessDeleteData(res.masterItem, res.position) } }

        )

        disposables?.add(rxBus.listen(EventUpdateItemNote::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res -> mvpView?.onUpdateItemNote(res.masterItem, res.position, res.note) }

        )

        disposables?.add(rxBus.listen(EventUserAccess::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> event.user?.let { mvpView?.refreshUserRestrict(it) } }
        )
    }

    /**
     * Filters an item list the caller has already loaded, with no database query for items. A null
     * category means all items, subject to the user's category rights. A category with CategoryID
     * 0 means items whose category is not in the sale category list. Any other category means
     * items of that category. forBarcode sends the result to setItemsForBarcode instead of
     * setItems.
     */
    fun loadData(categorySelected: MasterCategory?,
                 masterItems: List<MasterItem>,
                 forBarcode: Boolean = false) {

        Log.d(TAG, "loadData mi: ${masterItems.size}")

        // postValue delivers the flag asynchronously on the main thread. For example, if any one
        // of 40 items reports a package, observers later see true.
        itemsHasPacket.postValue(masterItems.any { it.itemHasPaketInIt() })

        // In this branch, only the view path is filtered by category rights; the barcode path
        // receives the unfiltered list.
        if (categorySelected == null) {
            Log.d(TAG, "loadData: category n")
            refreshItemSellPrices(ArrayList(masterItems))

            if (forBarcode)
                mvpView?.setItemsForBarcode(masterItems)
            else {
                val touchDp = context.resources.configuration.smallestScreenWidthDp

                val mas: ArrayList<MasterItem> = ArrayList()
                val allowAllCat = LoginHelper.getInstance().user
                if (allowAllCat != null) {
                    // AllowAllCategory equal to 0 marks a restricted user. An item is kept when a
                    // UserCategory row matches both its CategoryID and its CategoryDeviceNo, or
                    // when its CategoryID is 0. The user's categories are looked up again for each
                    // item.
                    if (allowAllCat.AllowAllCategory == 0) {
                        masterItems.forEach { mi ->
                            if (UserCategory.filterCategoryByUser(allowAllCat, context)
                                            .any { uc -> uc.CategoryID == mi.CategoryID && uc.CategoryDeviceNo == mi.CategoryDeviceNo } || mi.CategoryID == 0) {
                                mas.add(mi)
                            }
                        }

                        // If the filter keeps nothing, the full list is shown instead. For
                        // example, a user limited to category 3 whose items are all in category 5
                        // still sees every item.
                        if (mas.isNotEmpty()) {
                            mvpView?.setItems(mas)
                            Log.d(TAG, "loadData: ${mas.size}")
                        }
                        else {
                            Log.d(TAG, "loadData items: ${masterItems.size}")
                            mvpView?.setItems(masterItems)
                        }
                    }
                    else {
                        Log.d(TAG, "loadData items: ${masterItems.size}")
                        mvpView?.setItems(masterItems)
                    }
                }
                else {
                    Log.d(TAG, "loadData items: ${masterItems.size}")
                    mvpView?.setItems(masterItems)
                }
            }
        }
        else {
            // Keys are built as RealCategoryID.DeviceNo, for example "4.1", so that the item check
            // below can test membership in the sale category list in a single lookup.
            val mi: ArrayList<MasterItem> = ArrayList()
            val lstCat = MasterCategory.getCategoryListPenjualanWithoutLainnya(context)
            val dictCategory: MutableMap<String, MasterCategory> = java.util.HashMap()
            lstCat.forEach { tempcat -> dictCategory[tempcat.RealCategoryID.toString() + "." + tempcat.DeviceNo] = tempcat }

            val tempLstItem = ArrayList<MasterItem>()
            tempLstItem.addAll(masterItems)

            // The branch depends on the selected category's CategoryID, but the match inside
            // compares the item against the category's RealCategoryID and DeviceNo.
            tempLstItem.forEach { item ->

                if (categorySelected.CategoryID != 0) {
                    Log.d(TAG, "loadData dict category 1")
                    if (item.CategoryID == categorySelected.RealCategoryID) {
                        if (item.CategoryDeviceNo == categorySelected.DeviceNo) {
                            Log.d(TAG, "loadData dict category 1 added")
                            mi.add(item)
                        }
                    }
                }
                else {
                    Log.d(TAG, "loadData dict category 2")
                    // Collects items whose "CategoryID.CategoryDeviceNo" key is missing from the
                    // sale category list. For example, an item in category 7 on device 2 gives
                    // "7.2"; if no listed category has that key, the item counts as uncategorized.
                    if (!dictCategory.containsKey(item.CategoryID.toString() + "." + item.CategoryDeviceNo)) {
                        Log.d(TAG, "loadData dict category 2 added")
                        val allowAllCat = LoginHelper.getInstance().user
                        if (allowAllCat != null) {
                            if (allowAllCat.AllowAllCategory == 0) {
                                // Restricted users keep an item only if one of their category rows
                                // accepts it, or if its CategoryID is 0. Unrestricted users and
                                // the no-user case keep every candidate.
                                if (UserCategory.filterCategoryByUser(allowAllCat, context)
                                                .any { uc -> uc.isItemOnUserCategory(item) } || item.CategoryID == 0) {
                                    mi.add(item)
                                }
                            }
                            else mi.add(item)
                        }
                        else mi.add(item)
                    }
                }

            }

            // Unlike the null-category branch, an empty result here is passed on as it is, with no
            // fallback to the full list.
            refreshItemSellPrices(mi)

            if (forBarcode)
                mvpView?.setItemsForBarcode(mi)
            else {
                Log.d(TAG, "loadData: ${mi.size}")
                mvpView?.setItems(mi)
            }
        }
    }

    /**
     * Queries by category on the calling thread, because Observable.just is built eagerly and
     * there is no subscribeOn. When the category has no items, categories are reloaded and the
     * view is asked to refresh, which lets it leave a category that has become empty.
     */
    fun loadData(categorySelected: MasterCategory?) {

        disposables?.add(getMasterItem(categorySelected)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    if (items.size > 0) {
                        itemsHasPacket.postValue(items.any { it.itemHasPaketInIt() })
                        mvpView?.setItems(items)
                    }
                    else {
                        loadCategories(withRefreshItem = true)
                    }
                }, { error -> mvpView?.setError(error.localizedMessage ?: error.toString()) })
        )
    }

    /**
     * Rebuilds the search map from every sale item. The map is cleared first, so items that were
     * removed since the last load drop out.
     */
    fun loadAllItem() {

        disposables?.add(getAllItemPenjualan()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mi: List<MasterItem> ->

                    AllitemDictionary.clear()
                    // temp holds the items the user may see: filtered for restricted users,
                    // otherwise all of them.
                    var temp: MutableList<MasterItem> = ArrayList()
                    itemsHasPacket.postValue(mi.any { it.itemHasPaketInIt() })
                    val allowAllCat = LoginHelper.getInstance().user
                    if (allowAllCat != null) {
                        if (allowAllCat.AllowAllCategory == 0) {
                            mi.forEach { it2: MasterItem ->
                                if (UserCategory.filterCategoryByUser(allowAllCat, context).any { uc ->
                                            uc.CategoryID == it2.CategoryID && uc.CategoryDeviceNo == it2.CategoryDeviceNo
                                        } || it2.CategoryID == 0) {
                                    temp.add(it2)
                                }
                            }
                        } else temp = mi.toMutableList()
                    } else temp = mi.toMutableList()
                    // Same fallback as loadData: if the filter removes every item, all items are
                    // used.
                    if (temp.isEmpty()) temp = mi.toMutableList()

                    // For example, an item named Kopi with barcode 899 and ItemID 12 is stored
                    // under "Kopi#899#12#".
                    temp.forEach { it: MasterItem -> AllitemDictionary["${it.ItemName}#${it.Barcode}#${it.ItemID}#"] = it }

                    mvpView?.setAllItem(temp)
                }
        )
    }

    /**
     * Loads all products ordered by category tab. It applies the category-rights filter but,
     * unlike loadAllItem, has no fallback when the filter keeps nothing.
     */
    fun loadAllItemPhone() {
        disposables?.add(getMasterItem(null).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    if (items.isNotEmpty()) {
                        itemsHasPacket.postValue(items.any { it.itemHasPaketInIt() })
                        val allowAllCat = LoginHelper.getInstance().user
                        // valid turns false only on the restricted path, which has already
                        // delivered the filtered list, so the view never receives two lists.
                        var valid = true
                        if (allowAllCat != null) {
                            if (allowAllCat.AllowAllCategory == 0) {
                                valid = false
                                val mas = ArrayList<MasterItem>()
                                items.forEach { it2: MasterItem ->
                                    if (UserCategory.filterCategoryByUser(allowAllCat, context).any { uc ->
                                                uc.CategoryID == it2.CategoryID && uc.CategoryDeviceNo == it2.CategoryDeviceNo
                                            } || it2.CategoryID == 0) {
                                        mas.add(it2)
                                    }
                                }
                                mvpView?.setAllItem(mas)
                            }
                        }

                        if (valid) mvpView?.setAllItem(items)
                    }
                    else {
                        // The empty list is still delivered, so the view clears its rows before
                        // the categories reload.
                        mvpView?.setAllItem(items)
                        loadCategories(withRefreshItem = true)
                    }
                }, { error -> mvpView?.setError(error.localizedMessage ?: error.toString()) }))
    }

    /**
     * Only reacts to an empty category, by reloading categories and asking the view to refresh; a
     * category that has items causes no view call.
     */
    fun checkItemByCategory(category: MasterCategory?) {
        disposables?.add(getMasterItem(category).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    if (items.size == 0) {
                        loadCategories(withRefreshItem = true)
                    }
                }, { error -> mvpView?.setError(error.localizedMessage ?: error.toString()) }))
    }

    /**
     * Keyword search over names and barcodes. Unlike the other loads, it applies no
     * category-rights filter.
     */
    fun loadData(keyword: String) {
        disposables?.add(getMasterItem(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemsHasPacket.postValue(it.any { it.itemHasPaketInIt() })
                    mvpView?.setItems(it)
                }, { error -> mvpView?.setError(error.localizedMessage ?: error.toString()) }))
    }

    /**
     * Used when the item list must follow the categories: once setCategories has run,
     * withRefreshItem asks the view to reload with the tag "loadAllCategories".
     */
    fun loadCategories(withRefreshItem: Boolean = false) {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mvpView?.setCategories(it)
                    if (withRefreshItem)
                        mvpView?.refreshData("loadAllCategories")
                }, { error ->
                    mvpView?.setError(error.localizedMessage ?: error.toString())
                }))
    }

    fun loadCustomer() {
        disposables?.add(getMasterCustomer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mvpView?.setCustomer(it) }, { error -> mvpView?.setError(error.localizedMessage ?: error.toString()) }))
    }

    /**
     * Called from the EventCategory listener. onSuccessAddData fires only when the event carries
     * both withRefreshItem and itemCreated; otherwise only the categories are replaced.
     */
    fun loadCategories(masterCategory: MasterCategory?, withRefreshItem: Boolean = false, itemCreated: Boolean = false) {
        disposables?.add(getCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mvpView?.setCategories(it)
                    if (withRefreshItem && itemCreated)
                        mvpView?.onSuccessAddData(masterCategory)
                }, { error ->
                    mvpView?.setError(error.localizedMessage ?: error.toString())
                }))

    }

    /**
     * Observable.just evaluates its argument immediately, so the category query runs on the thread
     * that calls loadCategories, not at subscription time.
     */
    private fun getCategory(): Observable<List<MasterCategory>> {
        return Observable.just(MasterCategory.getCategoryListPenjualan(context, true))
    }

    private fun getMasterCustomer(): Observable<List<MasterCustomer>> {
        return Observable.just(MasterCustomer().getListCustomer(context))
    }

    private fun getAllItemPenjualan(): Observable<List<MasterItem>> {
        return Observable.just(MasterItem.getAllMasterItemPenjualan(context))
    }

    /**
     * Runs in two stages. It first raises each local counter to its table's highest real id, then
     * reads the server's latest transaction ids and stores them through RealidSequence.
     */
    fun updateRealIdSequence(goposOptions: GoposOptions) {
        try {
            val dbAdapter = DBAdapter.getInstance(context)
            // Each UPDATE sets LastNomor to the table's MAX real id. MAX returns NULL for an empty
            // table, and Coalesce then keeps the old LastNomor. For example, with MasterItem ids
            // up to 57, the MasterItem row becomes 57. LIKE without wildcards matches the table
            // name exactly, ignoring ASCII case. The statements run without a transaction, so
            // those that finish before an exception stay applied.
            val SQ = dbAdapter.writableDatabase

            // update MasterCashBankAccount realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealAccountID) FROM MasterCashBankAccount),LastNomor) WHERE TableName LIKE'MasterCashBankAccount'")
            // update MasterCategory realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCategoryID) FROM MasterCategory),LastNomor) WHERE TableName LIKE'MasterCategory'")
            // update MasterCustomer realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCustomerID) FROM MasterCustomer),LastNomor) WHERE TableName LIKE'MasterCustomer'")
            // update MasterDiningTable realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTableID) FROM MasterDiningTable),LastNomor) WHERE TableName LIKE'MasterDiningTable'")
            // update MasterDiscount realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDiscountID) FROM MasterDiscount),LastNomor) WHERE TableName LIKE'MasterDiscount'")
            // update MasterItem realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealItemID) FROM MasterItem),LastNomor) WHERE TableName LIKE'MasterItem'")
            // update MasterItemDetailIngredients realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailIngredients),LastNomor) WHERE TableName LIKE'MasterItemDetailIngredients'")
            // update MasterItemDetailModifier realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailModifier),LastNomor) WHERE TableName LIKE'MasterItemDetailModifier'")
            // update MasterModifier realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealModifierID) FROM MasterModifier),LastNomor) WHERE TableName LIKE'MasterModifier'")
            // update MasterModifierDetail realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterModifierDetail),LastNomor) WHERE TableName LIKE'MasterModifierDetail'")
            // update MasterSatuan realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSatuanID) FROM MasterSatuan),LastNomor) WHERE TableName LIKE'MasterSatuan'")
            // update MasterSupplier realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSupplierID) FROM MasterSupplier),LastNomor) WHERE TableName LIKE'MasterSupplier'")
            // update MasterTax realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTaxID) FROM MasterTax),LastNomor) WHERE TableName LIKE'MasterTax'")
            // update MasterVariant realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealVarianID) FROM MasterVariant),LastNomor) WHERE TableName LIKE'MasterVariant'")
            // update OpenCloseOutlet realid sequence
            SQ.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealOpenID) FROM OpenCloseOutlet),LastNomor) WHERE TableName LIKE'OpenCloseOutlet'")

            // The endpoint is appended to the environment's export-url value, and the outlet id is
            // sent as the devid POST parameter.
            val urlString = NutaEnvironment.get(context).varString("export-url") + "getlatesttransactionid"
            val rcall = RestClient(urlString)
            rcall.AddParam("devid", goposOptions.OutletID.toString())
            rcall.SetRequestMethod(RestClient.RequestMethod.POST)

            try {
                // The result is cast to String before parsing. A non-string result or malformed
                // JSON throws, and the inner catch reports the failure.
                var httpResult = rcall.execute("").get()
                var jsonObject = JSONObject(httpResult as String)
                ImportSale(dbAdapter)
                val importsaledt = ImportSaleDiningTableDetail(dbAdapter)
                val importsaledc = ImportSaleDiscountDetail(dbAdapter)
                val importsaleit = ImportSaleItemDetail(dbAdapter)
                val importsaleitdi = ImportSaleItemDetailIngredients(dbAdapter)
                val importsaleitdm = ImportSaleItemDetailModifier(dbAdapter)
                val importsaleittax = ImportSaleItemDetailTax(dbAdapter)
                val importpurchase = ImportPurchase(dbAdapter)
                val importpurchaseitdt = ImportPurchaseItemDetail(dbAdapter)
                val importstockopname = ImportStockOpname(dbAdapter)
                val importstockopnamedt = ImportStockOpnameDetail(dbAdapter)
                val importcash = ImportCashBankIn(dbAdapter)
                val importbank = ImportCashBankOut(dbAdapter)
                val importsaleproduct = ImportSaleItemDetailProduct(dbAdapter)

                // All fourteen ids are read before any counter is written. If one key is missing,
                // getInt throws and no server-side sequence is updated.
                var jsonData = jsonObject.getJSONObject("data")
                val importsale = ImportSale(dbAdapter)
                var saleLatestId = jsonData.getInt("saleLatestId")
                var saleItemDetailId = jsonData.getInt("saleitemdetailLatestId")
                var saleDiningTableDetailId = jsonData.getInt("salediningtabledetailLatestId")
                var saleItemDetailIngredientsId = jsonData.getInt("saleitemdetailingredientsLatestId")
                var saleItemDetailModifierId = jsonData.getInt("saleitemdetailmodifierLatestId")
                var saleDiscountDetailId = jsonData.getInt("salediscountdetailLatestId")
                var saleItemDetailTaxId = jsonData.getInt("saleitemdetailtaxLatestId")
                var purchaseId = jsonData.getInt("purchaseLatestId")
                var purchaseItemDetailId = jsonData.getInt("purchaseitemdetailLatestId")
                var opnameId = jsonData.getInt("stockopnameLatestId")
                var opnameDetailId = jsonData.getInt("stockopnamedetailLatestId")
                var cashId = jsonData.getInt("cashbankinLatestId")
                var bankId = jsonData.getInt("cashbankoutLatestId")
                var productId = jsonData.getInt("saleitemdetailproductLatestId")

                // Each import helper supplies the table name and real-id column that its sequence
                // row is keyed on, paired with the matching server id read above.
                RealidSequence.updateLastNomor(dbAdapter, importsale.tableName, importsale.columnRealID, saleLatestId)
                RealidSequence.updateLastNomor(dbAdapter, importsaledt.tableName, importsaledt.columnRealID, saleDiningTableDetailId)
                RealidSequence.updateLastNomor(dbAdapter, importsaledc.tableName, importsaledc.columnRealID, saleDiscountDetailId)
                RealidSequence.updateLastNomor(dbAdapter, importsaleit.tableName, importsaleit.columnRealID, saleItemDetailId)
                RealidSequence.updateLastNomor(dbAdapter, importsaleitdi.tableName, importsaleitdi.columnRealID, saleItemDetailIngredientsId)
                RealidSequence.updateLastNomor(dbAdapter, importsaleitdm.tableName, importsaleitdm.columnRealID, saleItemDetailModifierId)
                RealidSequence.updateLastNomor(dbAdapter, importsaleittax.tableName, importsaleittax.columnRealID, saleItemDetailTaxId)
                RealidSequence.updateLastNomor(dbAdapter, importpurchase.tableName, importpurchase.columnRealID, purchaseId)
                RealidSequence.updateLastNomor(dbAdapter, importpurchaseitdt.tableName, importpurchaseitdt.columnRealID, purchaseItemDetailId)
                RealidSequence.updateLastNomor(dbAdapter, importstockopname.tableName, importstockopname.columnRealID, opnameId)
                RealidSequence.updateLastNomor(dbAdapter, importstockopnamedt.tableName, importstockopnamedt.columnRealID, opnameDetailId)
                RealidSequence.updateLastNomor(dbAdapter, importcash.tableName, importcash.columnRealID, cashId)
                RealidSequence.updateLastNomor(dbAdapter, importbank.tableName, importbank.columnRealID, bankId)
                RealidSequence.updateLastNomor(dbAdapter, importsaleproduct.tableName, importsaleproduct.columnRealID, productId)

                mvpView?.setMessage("Update data no. urut selesai.")

            } catch (e: Exception) {
                // The inner catch covers the request, the parsing and the sequence writes. The
                // outer catch covers the local SQL stage. Both show the same message to the user
                // and send the exception to Crashlytics.
                mvpView?.setError("Gagal update data no. urut")
                FirebaseCrashlytics.getInstance().recordException(Exception("On Update *123*5# $e"))
            }

        } catch (e: Exception) {
            mvpView?.setError("Gagal update data no. urut")
            FirebaseCrashlytics.getInstance().recordException(Exception("On Update *123*5# $e"))
        }
    }

    /**
     * Grants or revokes the settings right for every user except the one named 'Admin'. SynMode is
     * set to 2 and RowVersion is incremented in the same statement.
     */
    fun UpdateSettingRightNonAdmin(allow: Boolean) {
        if (allow)
            dbAdapter.writableDatabase.execSQL("UPDATE user SET AllowPengaturan=1,SynMode=2,RowVersion=RowVersion+1 WHERE Username<>'Admin'")
        else dbAdapter.writableDatabase.execSQL("UPDATE user SET AllowPengaturan=0,SynMode=2,RowVersion=RowVersion+1 WHERE Username<>'Admin'")
    }

    /**
     * Chooses one of three queries by category. The default one is never used as built for a null
     * category, because the last check replaces it. All three return products only.
     */
    private fun getMasterItem(categorySelected: MasterCategory?): Observable<List<MasterItem>> {

        // This query matches items to the category through both RealCategoryID and DeviceNo, since
        // ids are only unique per device.
        var query = "SELECT mi.* FROM MasterItem mi WHERE mi.CategoryID=${categorySelected?.RealCategoryID} AND mi.CategoryDeviceNo=${categorySelected?.DeviceNo} AND mi.IsProduct=1 ORDER BY mi.RowNumber"
        // RealCategoryID 0 selects orphans: the LEFT JOIN finds no category row for them, so
        // mc.RealCategoryID is NULL.
        if (categorySelected != null && categorySelected.RealCategoryID == 0)
            query = "SELECT mi.* FROM MasterItem mi LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo WHERE mc.RealCategoryID IS NULL AND mi.IsProduct=1 ORDER BY mi.RowNumber"
        if (categorySelected == null)
            // Sorts by the category's sale tab, then device, then category and row. Items without
            // a category get 999999 from COALESCE and so come last.
            query = "SELECT mi.* FROM MasterItem mi LEFT JOIN mastercategory mc ON mi.CategoryID = mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo WHERE mi.IsProduct=1 ORDER BY COALESCE(mc.TabNumberInSale,999999),COALESCE(mc.DeviceNo,999999),mi.CategoryID,mi.RowNumber"

        // The runtime DAO rethrows SQL errors as runtime exceptions, so a failed query escapes
        // through the Observable.just call rather than reaching onError.
        val qb: RuntimeExceptionDao<MasterItem, Int> = dbAdapter.masterItemRuntimeDao as RuntimeExceptionDao<MasterItem, Int>
        Log.e("getmasteritem", "before")
        val result = qb.queryRaw(query, qb.rawRowMapper)
        val list = ArrayList<MasterItem>()
        result.results.forEach { item ->
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context),
                    context, item.RealItemID, item.DeviceNo)
            // An item counts as a package when its Unit contains "#paket#", ignoring case. Only
            // then is each ingredient line resolved to its full MasterItem through IngredientsID
            // and IngredientsDeviceNo.
            if (item.Details_Ingredients.isNotEmpty()) {
                if (item.Unit.toLowerCase().contains("#paket#")) {
                    item.Details_Ingredients.forEach {
                        it.Ingredients = MasterItem.getItemByIDAndDevice(
                                context,
                                it.IngredientsID,
                                it.IngredientsDeviceNo
                        )
                    }
                }
            }
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, item.RealItemID, item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo)

            list.add(item)
        }

        // Prices are refreshed here, before the list is wrapped, so every caller of this overload
        // gets current prices.
        refreshItemSellPrices(list)

        Log.e("getmasteritem", "after")
        return Observable.just(list)
    }

    /**
     * Builds the price dictionary once and applies it to each item in place, so the caller's
     * objects are changed directly.
     */
    private fun refreshItemSellPrices(ms: ArrayList<MasterItem>) {
        val db = MasterItem.getDictionaryItems2(context)
        ms.forEach {
            it.refreshPrices(db)
        }
    }

    /**
     * The keyword is bound as a parameter, so quotes in it cannot break the SQL. It is uppercased
     * and wrapped in %, so "kop" becomes %KOP% and matches that text anywhere in the name or
     * barcode. Unlike the category overload, this one neither resolves package ingredients nor
     * refreshes prices.
     */
    private fun getMasterItem(keyword: String): Observable<List<MasterItem>> {

        val query = "SELECT mi.* FROM MasterItem mi WHERE IsProduct=1 AND (UPPER(mi.ItemName) like ? OR UPPER(mi.Barcode) like ?) ORDER BY mi.RowNumber "
        val pattern = "%${keyword.toUpperCase()}%"

        val qb: RuntimeExceptionDao<MasterItem, Int> = dbAdapter.masterItemRuntimeDao as RuntimeExceptionDao<MasterItem, Int>
        val result = qb.queryRaw(query, qb.rawRowMapper, pattern, pattern)
        val list = ArrayList<MasterItem>()
        result.results.forEach { item ->
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context),
                    context, item.RealItemID, item.DeviceNo)
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, item.RealItemID, item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo)

            list.add(item)
        }
        return Observable.just(list)
    }

    /**
     * Searches the in-memory map without touching the database. The case-insensitive match runs
     * over the whole key, so "12" finds ItemID 12 and also barcode 8991234. It returns nothing
     * until loadAllItem has filled the map.
     */
    fun scanItem2(keyword: String): List<MasterItem> {
        val list = ArrayList<MasterItem>()
        if (AllitemDictionary.isNotEmpty()) {
            list.addAll(AllitemDictionary.filterKeys { it.contains(keyword, true) }.values)
        }
        return list
    }

    /**
     * Finds keys that contain "#id#", removes the one whose item has the same ItemID, and then
     * stores the item under a key built from its current values. A rename from "Teh#1#5#" to "Es
     * Teh#1#5#" therefore leaves one entry, not two.
     */
    fun insertOrUpdateItemDict(primaryKey: Int, masterItem: MasterItem) {
        val intern = AllitemDictionary.filterKeys { it.contains("#$primaryKey#") }
        if (intern.isNotEmpty()) {
            val key = intern.keys.firstOrNull { masterItem.ItemID == intern[it]?.ItemID }
            if (key != null) AllitemDictionary.remove(key)
        }

        AllitemDictionary["${masterItem.ItemName}#${masterItem.Barcode}#${masterItem.ItemID}#"] = masterItem
    }

    /**
     * Synchronous version of the keyword search that runs on the calling thread. The results carry
     * their detail lists but keep their stored prices.
     */
    fun scanItem(keyword: String): List<MasterItem> {

        val query = "SELECT mi.* FROM MasterItem mi WHERE IsProduct=1 AND (UPPER(mi.ItemName) like ? OR UPPER(mi.Barcode) like ?) ORDER BY mi.RowNumber "
        val pattern = "%${keyword.toUpperCase()}%"

        val qb: RuntimeExceptionDao<MasterItem, Int> = dbAdapter.masterItemRuntimeDao as RuntimeExceptionDao<MasterItem, Int>
        val result = qb.queryRaw(query, qb.rawRowMapper, pattern, pattern)
        val list = ArrayList<MasterItem>()
        result.results.forEach { item ->
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context),
                    context, item.RealItemID, item.DeviceNo)
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, item.RealItemID, item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo)

            list.add(item)
        }
        return list
    }

    /**
     * Uses the same substring match, but returns only the first row by RowNumber with its details
     * attached, or null when nothing matches.
     */
    fun getItemNameFromScan(keyword: String): MasterItem? {
        val query = "SELECT mi.* FROM MasterItem mi WHERE IsProduct=1 AND (UPPER(mi.ItemName) like ? OR UPPER(mi.Barcode) like ?) ORDER BY mi.RowNumber "
        val pattern = "%${keyword.toUpperCase()}%"
        val qb: RuntimeExceptionDao<MasterItem, Int> = dbAdapter.masterItemRuntimeDao as RuntimeExceptionDao<MasterItem, Int>
        val result = qb.queryRaw(query, qb.rawRowMapper, pattern, pattern)

        if (result.results.size > 0) {
            val item = result.results[0]
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context),
                    context, item.RealItemID, item.DeviceNo)
            item.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, item.RealItemID, item.DeviceNo)
            item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo)
            return item
        }
        return null
    }

    /**
     * Reports an error only for an item that already has a cancelled quantity; otherwise it does
     * nothing.
     */
    fun deleteTransactionItem(saleItemDetail: SaleItemDetail, qtyNow: Double) {
        if (saleItemDetail.QtyCanceled > 0) mvpView?.setError("Item ini sudah dibatalkan pesanannya, tidak bisa dihapus")
    }

    /**
     * Refuses a quantity below the cancelled quantity. With QtyCanceled 2 and qtyNow 1, prevQty 2
     * gives the fully-cancelled message and any other prevQty gives the partial message with the
     * formatted 2. qtyNow 3 is accepted.
     */
    fun saveTransactionItem(saleItemDetail: SaleItemDetail, qtyNow: Double, prevQty: Double) {
        if (saleItemDetail.QtyCanceled > 0 && qtyNow - saleItemDetail.QtyCanceled < 0) {
            if (prevQty == saleItemDetail.QtyCanceled) mvpView?.setError("Item ini sudah dibatalkan pesanannya, tidak bisa dikurangi lagi.")
            else mvpView?.setError("Item ini sudah dibatalkan sebagian, tidak boleh diubah sampai kurang dari ${util.formatDecimalToPrice(context, saleItemDetail.QtyCanceled)}")
        } else {
            saleItemDetail.Quantity = qtyNow
        }
    }

    fun editNoteTransactionItem(saleItemDetail: SaleItemDetail, note: String) {
        // Changes only the in-memory detail; nothing is saved here.
        saleItemDetail.Note = note
    }

    /**
     * True when no active eating option exists.
     */
    fun isOpsimakanEmpty(): Boolean {
        return MasterOpsiMakan.getListOpsiMakanAktif(context).isEmpty()
    }

    /**
     * Reads the category by id and device number on the calling thread.
     */
    fun getCategory(id: Int, devno: Int): MasterCategory {
        return MasterCategory.getCategoryByIdAndDevice(context, id, devno)
    }

    /** The search field each time its editor action (search, done, Enter) is pressed. */
    fun exSearchClick(editText: EditText): Observable<TextView> =
        RxTextView.editorActions(editText).map { editText }
}
