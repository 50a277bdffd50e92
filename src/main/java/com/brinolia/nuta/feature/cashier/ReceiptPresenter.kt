/*
 * Recomputes promotions on a cashier sale and keeps the receipt view in step with changes to the
 * master data behind it. attachView registers a broadcast receiver for three master-data actions,
 * and onDataUpdate reloads opsi makan labels, taxes or today's promos when one of them arrives.
 * RefreshGetPromo is the main path. It clears the shared lists listVarianPromo and
 * pleaseRemoveItemGratis, matches sale lines to promo terms and removes stale free lines. It then
 * runs applyPromoDiscount for each PROMO_N_MINIMUM and PROMO_A_GET_B promo, which creates or
 * updates the matching SaleDiscountDetail and asks the view to add free or cancelling lines.
 * _listPromo and _dictItem must be loaded, through listen or the refresh methods, before
 * RefreshGetPromo can match anything.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import com.brinolia.nuta.model.EventModel.EventRefreshSellType
import com.brinolia.nuta.model.EventModel.EventRefreshTax
import com.brinolia.nuta.model.EventModel.EventUpdateItem
import com.brinolia.nuta.model.EventModel.EventUpdateItemNote
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlin.math.abs

/**
 * Implements IUpdateListener so that the DataUpdateEvent created in attachView can pass
 * table-change notifications back to onDataUpdate.
 */
class ReceiptPresenter @Inject constructor(
    @param:ActivityContext private val context: Context,
    private val rxBus: RxBus,
    dbAdapter: DBAdapter
) : BasePresenter<ReceiptInterface>(), IUpdateListener {
    /**
     * Today's promos, replaced wholesale by listen, refreshListPromo or a masterpromo update;
     * RefreshGetPromo also resets each promo's per-run fields in place.
     */
    var _listPromo: ArrayList<MasterPromo> = ArrayList()
    /**
     * Master items keyed by String, read through mp.GetItemID to find a promo's free item before a
     * fresh copy is fetched from the database.
     */
    var _dictItem: HashMap<String, MasterItem> = HashMap()
    /**
     * Rebuilt on every RefreshGetPromo: free-promo lines picked for possible removal. It is also
     * handed to the view as the pending list when a variant must be chosen.
     */
    val pleaseRemoveItemGratis: ArrayList<SaleItemDetail> = ArrayList()
    /**
     * Rebuilt on every RefreshGetPromo: free-promo lines taken off the sale this run. The helpers
     * read it to decide whether a free line already exists and which lines to put back.
     */
    val listVarianPromo: ArrayList<SaleItemDetail> = ArrayList()
    /**
     * Display names of the active opsi makan, rebuilt in the same order as the list passed to
     * setOpsiMetodes.
     */
    var labels: ArrayList<String> = ArrayList()

    /**
     * Created in attachView and unregistered in detachView, so detachView must only follow a
     * matching attachView.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    /**
     * Field-injected, so it is only usable after injection; applyPromoDiscount reads it for
     * per-line markup percentages.
     */
    @Inject lateinit var repo: CustomPriceRepository

    /**
     * The three actions are the package root plus a table suffix, and those suffixes match the
     * table names that onDataUpdate compares against.
     */
    override fun attachView(mvpView: ReceiptInterface) {
        super.attachView(mvpView)

        // A new receiver instance is made on every attach, so each attach has to be paired with
        // its own detach.
        this.dataUpdateEvent = DataUpdateEvent(this)

        val intFilt = IntentFilter()
        intFilt.addAction(util.ROOT_PACKAGE + ".masteropsimakan")
        intFilt.addAction(util.ROOT_PACKAGE + ".mastertax")
        intFilt.addAction(util.ROOT_PACKAGE + ".masterpromo")

        // From Android 13 on, a dynamically registered receiver needs an export flag, so this path
        // registers it as not exported; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(dataUpdateEvent, intFilt, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(dataUpdateEvent, intFilt)
        }
    }

    /**
     * Unregistering a receiver that was never registered makes Android throw
     * IllegalArgumentException, so this relies on attachView having run first.
     */
    override fun detachView() {
        super.detachView()

        // Uses the field set in attachView, which is the same instance that was registered.
        context.unregisterReceiver(dataUpdateEvent)
    }

    /**
     * Wires RxBus events to the view and loads promos and items once. Each subscription goes
     * through disposables?.add; when disposables is null the argument is not evaluated at all, so
     * no subscription is made.
     */
    fun listen(): Unit {
        // Events are delivered on the main thread so the view callbacks below run there.
        disposables?.add(
            rxBus.listen(EventRefreshDiscount::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ev -> }
        )

        disposables?.add(
            rxBus.listen(EventRefreshTax::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ev -> }
        )

        disposables?.add(
            rxBus.listen(EventRefreshSellType::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ev ->
                    loadOpsiMakan()
                }
        )

        // getPromoToday reads the database as soon as it is called, because Observable.just takes
        // a finished value; observeOn only moves the assignment to the main thread.
        disposables?.add(
            getPromoToday()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ev ->
                    _listPromo = ev
                }
        )

        // Passes the item, its position and the new note straight to the view without changing
        // them.
        disposables?.add(
            rxBus.listen(EventUpdateItemNote::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.onUpdateItemNote(event.masterItem, event.position, event.note)
                }
        )

        // Forwards every field of the event unchanged so the view can move the item between
        // categories if needed.
        disposables?.add(
            rxBus.listen(EventUpdateItem::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    mvpView?.onUpdateItem(
                        event.masterItem,
                        event.selectedCategory,
                        event.adapterPos,
                        event.listPos,
                        event.isDifferentCategory,
                        event.prevCategoryId,
                        event.isCashier
                    )
                }
        )

        // Runs synchronously after the subscriptions are set up, so _dictItem is filled by the
        // time listen returns.
        setDictItems()
    }

    /**
     * Replaces the whole map, so an item lookup made after this call sees current master data.
     */
    fun setDictItems() {
        _dictItem = MasterItem.getDictionaryItems2(context)
    }

    /**
     * The synchronous twin of getPromoToday, used when a masterpromo broadcast arrives.
     */
    fun refreshListPromo() {
        _listPromo = MasterPromo.getListPromoToday(context)
    }

    /**
     * Reloads the active opsi makan and sends the labels and full list to the view. onDataUpdate
     * does the same work but passes false as a third argument.
     */
    fun loadOpsiMakan() {
        disposables?.add(
            opsiMakan
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    labels = ArrayList()

                    for (opsiMakan in event) {
                        labels.add(opsiMakan.NamaOpsiMakan)
                    }

                    // An empty list first triggers setOpsiNullMetodes, and setOpsiMetodes is still
                    // called afterwards with empty lists.
                    if (event.isEmpty()) {
                        mvpView?.setOpsiNullMetodes()
                    }

                    mvpView?.setOpsiMetodes(labels, event)
                }
        )
    }

    /**
     * The new line carries only the quantity difference; for example, Quantity 5 with prevQty 3
     * gives a detail for the same item with quantity 2.
     */
    fun createNewSaleItemDetail(sid: SaleItemDetail, prevQty: Double): SaleItemDetail {
        return SaleItemDetail(sid.Item, context, sid.Quantity - prevQty)
    }

    /**
     * Every access runs the database query at once, on the calling thread, because Observable.just
     * wraps an already computed list.
     */
    val opsiMakan: Observable<ArrayList<MasterOpsiMakan>>
        get() = Observable.just(MasterOpsiMakan.getListOpsiMakanAktif(context))

    /**
     * Same eager evaluation as opsiMakan: the query runs on the caller's thread and the Observable
     * only re-emits the result.
     */
    fun getPromoToday(): Observable<ArrayList<MasterPromo>> {
        return Observable.just(MasterPromo.getListPromoToday(context))
    }

    /**
     * Sale lines are changed in place and new lines are added through the view, so the view must
     * be attached for any free or cancelling lines to appear.
     */
    fun RefreshGetPromo(saleData: Sale): Unit {
        Log.e("ReceiptFragment", "Refresh Promo")

        // Both lists are shared with the helper methods for this run, so they are cleared first to
        // drop state from the previous sale.
        this.listVarianPromo.clear()
        this.pleaseRemoveItemGratis.clear()

        // When the sell type changed, every free-promo line is treated as removable and
        // eligibility checks pass, so free items are rebuilt for the new sell type.
        val ubahSellType = saleData.isOpsimakanHasChanged

        val HPIPromo = HashMap<String, SaleItemDetail>()
        if (saleData.Details_Item.any { it -> it.DetailID != 0 && it.FreePromoID != 0 })
            for (sid in saleData.Details_Item.filter { it -> it.DetailID != 0 && it.FreePromoID != 0 })
                HPIPromo["${sid.FreePromoID}.${sid.ItemID}.${sid.ItemDeviceNo}"] = sid

        // Each promo's matched lines and applied quantities are reset here because the matching
        // loop only appends to them; skipping this would double-count lines across calls.
        val HP = HashMap<Any, MasterPromo>()
        for (mp in _listPromo) {
            HP[mp.PromoID] = mp
            mp.listSaleItem = ArrayList()
            mp.listSaleItemTmp = HashMap()
            mp.LastQtyApply = 0.0; mp.ApplyQty = 0.0
        }

        val HPT = HashMap<Any, ArrayList<SaleItemDetail>>()

        // Returns after the reset but before any matching, so while a reward is applied every
        // promo keeps an empty listSaleItem and nothing on the sale changes.
        if (saleData.isAnyRewardApplied) return

        val opsiMakan: MasterOpsiMakan? = saleData.opsiMakan
        // True only when an opsi makan is set and its ID is nonzero; this flag is passed into the
        // sell-type filter.
        val MakanTempat: Boolean = opsiMakan?.let { it.OpsiMakanID != 0 } ?: false

        val HQC = HashMap<Any, Double>()
        // Promos are filtered by the sale's opsi makan key unless the sale comes from riwayat or
        // has no opsi makan, in which case all of today's promos apply.
        val listPromo = if (saleData.opsiMakan != null && !saleData.isSaleFromRiwayat())
            MasterPromo.filterPromoBySellType(saleData.getOpsiMakanInKey(), _listPromo, MakanTempat)
        else
            _listPromo
        // One pass sorts each line into one of three groups: matched regular items, removable free
        // lines, or untouched.
        for (sid in saleData.Details_Item) {
            // Saved free lines (DetailID above zero) are only queued for restore when the sell
            // type changed.
            if (!sid.ItemName.isEmpty() && sid.FreePromoID > 0 && sid.DetailID > 0 && ubahSellType) {
                this.listVarianPromo.add(sid)
            }
            // Promo discounts on lines are cleared so that applyPromoDiscount can set them again;
            // sales from riwayat keep theirs.
            if (sid.isDiscountPromo && !saleData.isSaleFromRiwayat()) {
                sid.resetDiscountItem()
                sid.setIsDiscountPromo(false)
            }

            // Only named lines that are not free promo items take part in promo terms.
            if (!sid.ItemName.isEmpty() && sid.FreePromoID == 0) {
                // Keys are plain strings; for example, item 15 from device 2 gives "15.2".
                val s1 = "${sid.ItemID}.${sid.ItemDeviceNo}" //by ProductID.DeviceNo
                var s2 = "${sid.Item.CategoryID}.${sid.Item.CategoryDeviceNo}" //by CategoryID.CatDeviceNo
                // A line with no category always gets the key "0.0", whatever CategoryDeviceNo
                // holds.
                if (sid.Item.CategoryID == 0)
                    s2 = "${sid.Item.CategoryID}.0" //by CategoryID.CatDeviceNo

                // Matching uses the filtered list, but the results are stored on the shared
                // MasterPromo objects, so promos outside the filter keep the empty lists set by
                // the reset.
                for (mp in listPromo) {
                    val s1a = ArrayList<String>()
                    // Splitting on commas alone keeps any spaces, so a term list such as "15.2,
                    // 16.2" only matches "15.2" exactly, with " 16.2" kept as written.
                    for (s in mp.TermItems.split(",")) {
                        s1a.add(s)
                    }

                    val s2a = ArrayList<String>()
                    for (s in mp.TermCategories.split(",")) {
                        s2a.add(s)
                    }

                    // Both bounds are inclusive: a promo applies when PromoFromTime <= CreatedTime
                    // <= PromoToTime.
                    if (mp.PromoFromTime.compareTo(saleData.CreatedTime) <= 0 && mp.PromoToTime.compareTo(saleData.CreatedTime) >= 0) {
                        // Only PromoType 1 or 3 collects lines, and a line matches by either its
                        // category key or its item key.
                        if ((mp.PromoType == 1 || mp.PromoType == 3) &&
                            (s2a.contains(s2) || s1a.contains(s1))
                        ) mp.listSaleItem.add(sid)
                    }
                }
            } else if ((!sid.ItemName.isEmpty() && sid.FreePromoID > 0 && sid.DetailID == 0) || ubahSellType) {
                // Reached by unsaved free lines, and also by every non-regular line when the sell
                // type changed.
                pleaseRemoveItemGratis.add(sid)
                // HPT and HQC group only unsaved lines by FreePromoID, keeping the lines and the
                // summed quantity of each group.
                if (sid.DetailID == 0) {
                    if (!HPT.containsKey(sid.FreePromoID)) {
                        HPT[sid.FreePromoID] = ArrayList()
                        HQC[sid.FreePromoID] = 0.0
                    }
                    HPT[sid.FreePromoID]?.add(sid)
                    HQC[sid.FreePromoID]?.let {
                        HQC[sid.FreePromoID] = it + sid.Quantity
                    }
                }
            }
        }

        // Iterates pleaseRemoveItemGratis while removing from saleData.Details_Item, which is a
        // different list, so the loop is unaffected.
        for (sid in pleaseRemoveItemGratis) {
            // Lines from the current or a later repeat order are rebuilt, and all lines are
            // rebuilt when the sell type changed; older rounds are left in place.
            if (sid.RepeatOrderNumber >= saleData.RepeatOrderNumber || ubahSellType) {
                if (!listVarianPromo.contains(sid)) this.listVarianPromo.add(sid)
                // Only unsaved lines are taken off the sale; saved ones stay and are only recorded
                // in listVarianPromo.
                if (sid.DetailID == 0) {
                    // An unsaved cancelling line has its effect undone before it is removed, so
                    // the cancelled line does not stay reduced.
                    if (sid.Quantity < 0 && sid.DetailIdCanceled > 0) {
                        val sid_select = saleData.Details_Item.firstOrNull { it -> it.RealDetailID == sid.DetailIdCanceled }
                        if (sid_select != null) {
                            // Example: a cancelled line with QtyCanceled 2 and a canceller holding
                            // QtyCanceler 2 ends with QtyCanceled 0.
                            sid_select.QtyCanceled -= sid.QtyCanceler
                            sid_select.Details_Ingredients?.let {
                                for (si in it.filter { it -> it.DetailID == sid.DetailIdCanceled }) {
                                    // Each ingredient's cancelled usage is rescaled as per-unit
                                    // usage times the new QtyCanceled; for example, QtyUsed 8 on a
                                    // quantity-4 line with QtyCanceled 1 gives 2.
                                    si.QtyUsedCancel = util.MultiplyRoundTo4Decimal(si.QtyUsed / sid_select.Quantity, sid_select.QtyCanceled)
                                }
                            }
                        }
                    }
                    // Done last, after the cancel bookkeeping has read the line's fields.
                    saleData.Details_Item.remove(sid)
                }
            }
        }

        // Discount rows for promos that no longer pass the filter are zeroed, with QtyFree
        // restored to the full Qty.
        for (sdd in saleData.Detail_Discount) {
            if (sdd.PromoID > 0) {
                /*buat jaga" aja kalau item promo dihapus maka discountdetail harus direset*/
                if (listPromo.none { it.PromoID == sdd.PromoID }) {
                    // The reset is limited to sales with no RealTransactionID; saved sales keep
                    // their rows here and are handled in the loop further down.
                    if (saleData.RealTransactionID == 0) {
                        sdd.QtyUsed = 0.0
                        sdd.QtyFree = sdd.Qty
                        sdd.DiscountValue = 0.0
                        sdd.Discount = "0"
                        sdd.SubTotalUsed = 0.0
                    }
                }
            }
        }

        // Promos are applied in listPromo order, and later promos see free lines added by earlier
        // ones.
        for (mp in listPromo) {
            if (mp.PromoType == MasterPromo.PROMO_N_MINIMUM || mp.PromoType == MasterPromo.PROMO_A_GET_B) {
                applyPromoDiscount(mp, saleData, context, ubahSellType)
            }
        }

        // For saved discount rows whose promo was filtered out, the promo's earlier effect is
        // undone: amounts are zeroed, or free lines are cancelled.
        for (sdd in saleData.Detail_Discount) {
            if (listPromo.none { it.PromoID == sdd.PromoID }) {
                // The promo is looked up in the unfiltered _listPromo; a row whose promo is not
                // among today's promos is left as it is.
                val mp = _listPromo.firstOrNull { it.PromoID == sdd.PromoID }
                if (mp != null) {
                    // A PROMO_N_MINIMUM row gets the same zeroing as in the loop above, but here
                    // it applies whatever RealTransactionID is.
                    if (mp.PromoType === MasterPromo.PROMO_N_MINIMUM) {
                        sdd.QtyUsed = 0.0
                        sdd.QtyFree = sdd.Qty
                        sdd.DiscountValue = 0.0
                        sdd.Discount = "0"
                        sdd.SubTotalUsed = 0.0
                    } else if (mp.PromoType === MasterPromo.PROMO_A_GET_B) {
                        // When the sale has no free lines for this promo, the whole method returns
                        // here and later discount rows are not visited.
                        var i: Double = 0.0
                        for (sid in filterItemsByFreePromo(saleData, mp)) {
                            i += sid.Quantity
                        }

                        if (i == 0.0) return

                        // Only live free lines qualify: positive quantity, not a canceller.
                        // asReversed gives newest first, so the latest free lines are cancelled
                        // first.
                        val sidlist = filterItemsByFreePromo(saleData, mp).filter {
                            it.FreePromoID == mp.PromoID && it.Quantity > 0.0 && it.DetailIdCanceled == 0
                        }.asReversed()

                        // The number of free units to cancel; for example, QtyUsed 6, TermQty 3
                        // and GetItemQty 1 give 2 with ApplyMultiply, and GetItemQty alone without
                        // it.
                        val k = if (mp.ApplyMultiply) sdd.QtyUsed / mp.TermQty * mp.GetItemQty else mp.GetItemQty
                        val l1 = -k

                        // A Double compared with -0.0 by == also matches 0.0, so a zero count
                        // returns from the method.
                        if (l1 == -0.0) return

                        var j: Double = 0.0

                        // j counts cancelled units, and the loop stops once j equals the target
                        // exactly.
                        for (sid in sidlist) {
                            if (j == abs(l1)) break

                            // The free item is resolved through _dictItem, then re-read from the
                            // database by RealItemID and DeviceNo so the new line uses current
                            // master data.
                            if (_dictItem[mp.GetItemID] != null) {
                                var mi12 = _dictItem[mp.GetItemID]
                                if (mi12 != null)
                                    mi12 = MasterItem.getItemByIDAndDevice(context, mi12.RealItemID, mi12.DeviceNo)

                                if (mi12 != null) {
                                    val sid2 = SaleItemDetail(mi12, context)
                                    j += sid.Quantity
                                    // When the sale has no RealTransactionID, the method returns
                                    // here, so cancelling lines are only made for saved sales.
                                    if (saleData.RealTransactionID == 0 || sid2.Quantity == -0.0) return

                                    sid2.FreePromoID = mp.PromoID
                                    sid2.Discount = "100%"

                                    sid2.Note = "Promo " + mp.PromoTitle
                                    // The cancelling line copies the cancelled line's modifiers,
                                    // products and variant name and points to it through
                                    // DetailIdCanceled.
                                    sid2.DetailIdCanceled = sid.RealDetailID
                                    sid2.Details_Modifier = sid.Details_Modifier
                                    sid2.Details_Product = sid.Details_Product
                                    sid2.VarianName = sid.VarianName

                                    // The negative quantity offsets the whole free line; for
                                    // example, a free line of 2 gets a canceller of -2 and
                                    // QtyCanceler 2.
                                    sid2.Quantity = -sid.Quantity

                                    // The target line's QtyCanceled is set to this canceller's
                                    // amount, not added to it.
                                    if (sid2.Quantity < 0) {
                                        sid2.QtyCanceler = abs(sid2.Quantity)
                                        val sid_select = saleData.Details_Item.firstOrNull { it -> it.RealDetailID == sid2.DetailIdCanceled }
                                        if (sid_select != null) {
                                            sid_select.QtyCanceled = sid2.QtyCanceler
                                        }
                                    }

                                    // The view adds the line to the sale, so the sale changes only
                                    // while a view is attached.
                                    mvpView?.addItem(saleData, sid2, true, Contants.MODE_PENJUALAN)

                                }
                            }
                        }

                    }
                }


            }

        }

    }

    // Apply promo filtering and discount processing
    private fun applyPromoDiscount(mp: MasterPromo, saleData: Sale, context: Context, ubahSellType: Boolean) {
        // Get SaleItemDetails that have matched the promo terms and item criteria
        val sidList: List<SaleItemDetail>
        // i totals the quantity of all matched lines. Compared with TermQty, it decides whether a
        // discount row is created or updated.
        var i: Double = 0.0

        // When any matched line is itself a free item, only lines carrying this promo's ID count;
        // otherwise every matched line counts.
        if (mp.listSaleItem.any { it.FreePromoID > 0 }) {
            for (sid in mp.listSaleItem.filter { it.FreePromoID == mp.PromoID }) {
                i += sid.Quantity
            }

            // Sorting by UnitPrice means the cheapest units fill promo groups first, so
            // SubTotalUsed is built from the lowest prices.
            sidList = mp.listSaleItem.filter { it.FreePromoID == mp.PromoID }.sortedBy { it.UnitPrice }
        } else {
            for (sid in mp.listSaleItem) {
                i += sid.Quantity
            }

            sidList = mp.listSaleItem.sortedBy { it.UnitPrice }
        }

        // Resetting discount calculation variables
        var j: Double = 0.0 // Total items used in promo
        var k: Double = 0.0 // Total discount subtotal
        var l: Double = 0.0 // Counter for promo terms
        var m: Double = 0.0 // Temp sub total to check with subtotal valie in detail discount

        // Iterate through each applicable SaleItemDetail
        for (sid in sidList) {

            // The markup is recomputed on each line from the sale's opsi makan before its price is
            // used.
            val opsiMakan: MasterOpsiMakan? = saleData.opsiMakan

            if (opsiMakan != null) {
                sid.MarkupPercent = repo.getUnitMarkupPercent(opsiMakan, sid)
                sid.MarkupRounding = opsiMakan.MarkupRounding
            }

            // Get the total quantity of the item after excluding canceled items
            val q = (sid.Quantity - sid.QtyCanceled).toInt()
            // A negative net quantity skips the line; a net quantity of zero passes but runs the
            // unit loop no times, so its price is not used.
            if (q < 0) continue

            // Starts as the line total after cancellations; for example, price 20, no markup,
            // Quantity 3, QtyCanceled 1 gives 40.
            var unitPrice = (sid.UnitPrice + sid.UnitPriceMarkupValue) * (sid.Quantity - sid.QtyCanceled)

            // Applying any existing discount on the item
            unitPrice = if (sid.Discount.isNotEmpty()) {
                // Continuing the example: "10%" gives 40 - 4 = 36, and a fixed "5" gives 35. The
                // percentage value is the text before "%", parsed as a Double.
                unitPrice = if (sid.Discount.contains("%")) {
                    unitPrice - (unitPrice * sid.Discount.substringBefore("%").toDouble() / 100) // Discount percentage
                } else {
                    unitPrice - sid.Discount.toDouble() // Fixed discount amount
                }
                // The discounted line total is divided by the net quantity after cancellations.
                unitPrice / (sid.Quantity - sid.QtyCanceled)
            } else {
                (sid.UnitPrice + sid.UnitPriceMarkupValue)
            }

            // Percentage markup is applied to the discounted unit price, then rounded by the opsi
            // makan rule; for example, 18 with 10 percent gives 19.8 before rounding.
            if (sid.needCalculatePercentageMarkup()) {
                unitPrice += (sid.MarkupPercent * unitPrice) / 100
                if (sid.MarkupRounding.isNotEmpty()) {
                    unitPrice += getRoundingPriceUnit(sid.MarkupRounding, unitPrice)
                }
            }

            // Loop through the quantity to calculate total usage for promo
            for (j2 in 0 until q) {
                // Units are counted one by one across lines. m keeps the price of a partly filled
                // group, so a group can span two lines.
                l++;
                // When a group completes, its full price is added to k and j grows by TermQty.
                // Example with TermQty 3: lines of 2 units at 10 and 2 at 20 give j 3 and k 40,
                // and the last unit is left over.
                if (l == mp.TermQty) {
                    j += l.toInt(); k += m + unitPrice; l = 0.0; m = 0.0
                    if (mp.PromoType == MasterPromo.PROMO_A_GET_B && !mp.ApplyMultiply) {
                        break
                    }
                } else {
                    m += unitPrice
                }
            }

            // Without ApplyMultiply, a PROMO_A_GET_B promo stops after its first complete group.
            if (mp.PromoType == MasterPromo.PROMO_A_GET_B && !mp.ApplyMultiply) {
                if (j > 0 && k > 0) break
            }

        }

        // Find matching discount detail if it exists for this promo
        val sdd = findDiscountByFreePromo(saleData, mp)

        // An existing row for this promo is always updated; a new row is added only when i reaches
        // TermQty.
        if (sdd != null) {
            updateExistingDiscountDetail(sdd, i, j, k, mp, context, saleData, ubahSellType)
        } else if (i >= mp.TermQty) {
            val newSdd = createNewDiscountDetail(j, i, k, mp, context, saleData, ubahSellType)
            saleData.Detail_Discount.add(newSdd)
        }

    }

    /**
     * The rule string must contain "#", since element 1 is read; the part before it is parsed as a
     * formatted number and the part after it as an Int.
     */
    private fun getRoundingPriceUnit(markupRoundingRule: String, unitPrice: Double): Double {
        val strSplit = markupRoundingRule.split("#")
        // Parsed through util.FormattedStringToDouble with the context, so the amount follows the
        // app's number format.
        val strRule = strSplit[0]
        val toPprice = util.FormattedStringToDouble(context, strRule)
        // A second part that is not an integer makes toInt throw NumberFormatException.
        val type = strSplit[1].toInt()
        return getRoundingValue(unitPrice, toPprice, type)
    }

    // Updating an existing SaleDiscountDetail based on new calculations
    private fun updateExistingDiscountDetail(sdd: SaleDiscountDetail, i: Double, j: Double, k: Double, mp: MasterPromo, context: Context, saleData: Sale, ubahSellType: Boolean) {
        // d2 is the QtyUsed already stored in the database for this promo, or 0.0 when none is
        // stored; it measures the change from the saved state.
        var d2 = 0.0

        // Reads the saved discount rows of this transaction by RealTransactionID and DeviceNo, not
        // the rows held in memory.
        val sdd_sid = findExistingDiscountDetail(context, saleData, mp)
        if (sdd_sid != null) {
            d2 = sdd_sid.QtyUsed
        }

        // Below the threshold the row keeps its counts but carries no discount.
        if (i < mp.TermQty) {
            // Example with TermQty 3: i 2 and j 0 give Qty 2, QtyUsed 0, QtyFree 2, and the
            // discount is zeroed.
            if (mp.PromoType == MasterPromo.PROMO_N_MINIMUM) {
                sdd.SubTotalUsed = 0.0
                sdd.Discount = "0"

                sdd.Qty = i
                sdd.QtyUsed = j
                sdd.QtyFree = (sdd.Qty - sdd.QtyUsed)
                sdd.DiscountValue = 0.0
            } else if (mp.PromoType == MasterPromo.PROMO_A_GET_B) {
                sdd.Qty = i
                sdd.QtyUsed = j
                sdd.QtyFree = (sdd.Qty - sdd.QtyUsed)
                sdd.SubTotalUsed = k
                sdd.DiscountValue = 0.0
                sdd.Discount = "0"
                // Additional logic for handling GET item promo type
                if (i >= 0.0 && saleData.RealTransactionID > 0) {
                    // Includes both the free lines and their cancellers, so the cancelled amounts
                    // can be subtracted below.
                    val filterItems = filterItemsByFreePromo(saleData, mp)
                    // Free units still to cancel. Example: GetItemQty 1, TermQty 2, j 0, d2 4
                    // gives -2, so 2 units must be cancelled.
                    var jx = mp.GetItemQty * (j - d2) / mp.TermQty
                    var juml: Double = 0.0

                    // Nothing has changed since the saved state, so no lines are added and the
                    // method returns.
                    if (jx == 0.0) return
                    // Newest free lines are cancelled first; the loop returns once juml equals
                    // abs(jx).
                    for (sid2 in filterItems.asReversed()) {
                        if (juml == abs(jx)) return

                        if (sid2.Quantity > 0) {
                            if (_dictItem[mp.GetItemID] != null) {
                                var mi12 = _dictItem[mp.GetItemID]
                                if (mi12 != null)
                                    mi12 = MasterItem.getItemByIDAndDevice(context, mi12.RealItemID, mi12.DeviceNo)

                                if (mi12 != null) {
                                    val sid = SaleItemDetail(mi12, context)

                                    sid.FreePromoID = mp.PromoID
                                    sid.Discount = "100%"

                                    sid.Note = "Promo " + mp.PromoTitle
                                    sid.Details_Modifier = sid2.Details_Modifier
                                    sid.Details_Product = sid2.Details_Product

                                    sid.VarianName = sid2.VarianName
                                    sid.DetailIdCanceled = sid2.RealDetailID

                                    // q is what still remains on this free line: its quantity plus
                                    // the already negative sum of its cancellers.
                                    val q2 = sid2.Quantity
                                    // Cancellers have negative quantities, so q3 is zero or below.
                                    val q3 = filterItems.filter { it.DetailIdCanceled == sid2.RealDetailID }.sumOf { it.Quantity }
                                    val q = q2 + q3

                                    var jm: Double = 0.0
                                    if (juml == abs(jx)) return
                                    // The whole remainder is cancelled when it fits. Example: need
                                    // 2, a line with 1 left is fully cancelled (juml 1), then a
                                    // line with 2 left gets (2-1)%2 = 1, making juml 2.
                                    if (abs(jx) - juml - q >= 0) {
                                        jm = -q
                                        sid.Quantity = jm
                                        juml += q
                                    } else {
                                        // With a partial need the modulo gives the outstanding
                                        // amount; that amount is below q here, so the result
                                        // equals abs(jx) - juml.
                                        jm = -((abs(jx) - juml) % q)
                                        sid.Quantity = jm
                                        juml += (abs(jx) - juml) % q
                                    }

                                    // Because -0.0 == 0.0, a zero-quantity canceller is skipped
                                    // and never added.
                                    if (sid.Quantity == -0.0) continue

                                    // The target's QtyCanceled is overwritten with this
                                    // canceller's amount.
                                    if (sid.Quantity < 0) {
                                        sid.QtyCanceler = abs(sid.Quantity)
                                        val sid_select = saleData.Details_Item.firstOrNull { it -> it.RealDetailID == sid.DetailIdCanceled }
                                        if (sid_select != null) {
                                            sid_select.QtyCanceled = sid.QtyCanceler
                                        }
                                    }

                                    // The canceller reaches the sale only through the view's
                                    // addItem.
                                    mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                }


                            }
                        }
                    }
                } else {
                    // Unsaved sales instead drop this promo's removed free lines from the sale, so
                    // no free item remains below the threshold.
                    for (sid in listVarianPromo.filter { it.FreePromoID == mp.PromoID }) {
                        saleData.Details_Item.remove(sid)
                    }
                }
            }
        } else {

            // At or above the threshold, the counts and the subtotal from applyPromoDiscount are
            // stored first, for both promo types.
            sdd.Qty = i
            sdd.QtyUsed = j
            sdd.QtyFree = (sdd.Qty - sdd.QtyUsed)
            sdd.SubTotalUsed = k

            // Any full group, where j / TermQty > 0, gets a discount string from
            // calculateDiscount.
            if (mp.PromoType == MasterPromo.PROMO_N_MINIMUM) {
                if ((j / mp.TermQty) > 0) {
                    sdd.Discount = calculateDiscount(mp, k, j, context)
                }
            } else if (mp.PromoType == MasterPromo.PROMO_A_GET_B) {
                // This branch removes the newest free line of this promo when j / TermQty is
                // negative; otherwise free items are granted or adjusted below.
                if ((j / mp.TermQty) < 0) {
                    if (containsFreePromoItem(saleData, mp)) {
                        val sid_select = findItemByFreePromo(saleData, mp)
                        if (sid_select != null) {
                            saleData.Details_Item.remove(sid_select)
                        }
                    }
                } else {
                    // A PROMO_A_GET_B row gives a free item rather than a money discount, so its
                    // discount fields stay zero.
                    sdd.DiscountValue = 0.0
                    sdd.Discount = "0"

                    // The free item is resolved through _dictItem and then re-read from the
                    // database; if either step fails, no free line is touched.
                    if (_dictItem[mp.GetItemID] != null) {
                        var mi12 = _dictItem[mp.GetItemID]
                        if (mi12 != null)
                            mi12 = MasterItem.getItemByIDAndDevice(context, mi12.RealItemID, mi12.DeviceNo)

                        if (mi12 != null) {
                            val sid = SaleItemDetail(mi12, context)
                            sid.FreePromoID = mp.PromoID
                            sid.Discount = "100%"

                            sid.Note = "Promo " + mp.PromoTitle

                            // Free lines are only added when none exist yet, when the sale has
                            // current repeat-order lines, or when the sell type changed.
                            if (isEligibleForFreeItem(saleData, mp, ubahSellType)) {
                                // i at or above the saved QtyUsed means free items can stay or
                                // grow; below it, the cancel path further down runs.
                                if (i >= d2) {
                                    // ApplyMultiply grants GetItemQty per full group: with
                                    // GetItemQty 1, j 6 and TermQty 3, no free lines on the sale
                                    // gives 2; with d2 3, only the growth (6-3)/3 = 1 is granted.
                                    if (mp.ApplyMultiply) {
                                        var d: Double = 0.0
                                        for (sid22 in filterItemsByFreePromo(saleData, mp)) {
                                            d += sid22.Quantity
                                        }

                                        // d is the net quantity of this promo's free lines now on
                                        // the sale; when it is zero the full amount is granted.
                                        sid.Quantity = if (d == 0.0)
                                            mp.GetItemQty * j / mp.TermQty
                                        else if (d2 > 0.0)
                                            mp.GetItemQty * (j - d2) / mp.TermQty
                                        else
                                            mp.GetItemQty * j / mp.TermQty - (d2)
                                    } else {
                                        // Without ApplyMultiply a single GetItemQty is granted
                                        // when no free line remains; otherwise the formula uses j
                                        // and the saved QtyUsed.
                                        var d: Double = 0.0
                                        for (sid22 in filterItemsByFreePromo(saleData, mp)) {
                                            d += sid22.Quantity
                                        }
                                        sid.Quantity = if (d == 0.0)
                                            mp.GetItemQty
                                        else
                                            mp.GetItemQty * j / mp.TermQty - (d2)
                                    }

                                    // True when a free line for this promo sits either on the sale
                                    // or in the removed list.
                                    val filterItemDiscs = containsFreePromoItem(saleData, mp)
                                    var i2: Double = 0.0
                                    for (sid22 in filterItemsByFreePromo(saleData, mp)) {
                                        i2 += sid22.Quantity
                                    }
                                    // True when the free lines on the sale net to zero, for
                                    // example after all of them were taken off above.
                                    val filterItemGets = i2 == 0.0

                                    // listTmp holds removed free lines that were never saved,
                                    // newest first; i3 is their total quantity.
                                    var listTmp = ArrayList<SaleItemDetail>()
                                    var i3: Double = 0.0

                                    for (sid22 in filterListVarianPromoByPromoID(mp)) {
                                        if (sid22.DetailID == 0)
                                            listTmp.add(sid22)
                                    }

                                    for (sid22 in listTmp) {
                                        i3 = i3 + sid22.Quantity
                                    }

                                    // When removed unsaved free lines exist, none are left on the
                                    // sale and i is not a multiple of TermQty, the old lines are
                                    // put back, trimmed to the new grant.
                                    if (filterItemDiscs && filterItemGets && i % mp.TermQty != 0.0 && !listTmp.isEmpty()) {
                                        // Example: lines of 1 and 2 give i3 3; a grant of 2 means
                                        // 1 unit is trimmed.
                                        if (sid.Quantity < i3) {
                                            var getItems = i3 - sid.Quantity
                                            // Loops over a sorted copy, so removing from listTmp
                                            // inside the loop is allowed; the smallest lines lose
                                            // units first.
                                            for (sid22 in listTmp.sortedBy { it.Quantity }) {
                                                if (getItems == 0.0) break
                                                for (i5 in 0 until sid22.Quantity.toInt()) {
                                                    if (getItems == 0.0) break
                                                    getItems--
                                                    sid22.Quantity--
                                                }

                                                // Each trimmed line is removed and re-added only if
                                                // units remain, which turns a trim down to zero into
                                                // a deletion.
                                                listTmp.remove(sid22)
                                                saleData.Details_Item.remove(sid22)

                                                if (sid22.Quantity > 0)
                                                    mvpView?.addItem(saleData, sid22, true, Contants.MODE_PENJUALAN)
                                            }

                                            // Lines the trim never reached are put back unchanged.
                                            for (sid22 in listTmp) {
                                                mvpView?.addItem(saleData, sid22, true, Contants.MODE_PENJUALAN)
                                            }
                                        } else {
                                            for (sid22 in listTmp) {
                                                mvpView?.addItem(saleData, sid22, true, Contants.MODE_PENJUALAN)
                                            }
                                        }
                                    } else if (sid.Quantity > 0) {
                                        // Items with at least two variants or any modifier need
                                        // special handling; plain items are added directly.
                                        if (mi12.Details_Varian.size >= 2 || mi12.Details_Modifier.size > 0) {
                                            // When the PriceVariation option is on, a new free
                                            // line may need a variant choice; the old removed
                                            // lines are tried first.
                                            if (GoposOptions().getOptions(context).PriceVariation && sid.DetailID == 0) {
                                                val sidListTmp = filterListVarianPromoByPromoID(mp)
                                                // sidListTmp holds this promo's removed free lines,
                                                // newest first, saved and unsaved alike.
                                                if (!sidListTmp.isEmpty()) {
                                                    var i33: Double = 0.0
                                                    for (sid22 in sidListTmp) {
                                                        // Old lines are only put back, and counted in i33,
                                                        // when the sell type did not change.
                                                        if (!ubahSellType) {
                                                            i33 = i33 + (sid22.Quantity - sid22.QtyCanceled)
                                                            mvpView?.addItem(saleData, sid22, true, Contants.MODE_PENJUALAN)
                                                        }
                                                    }

                                                    // When the restored lines fall short, they are
                                                    // removed again and the view is asked for the full
                                                    // amount, with the unsaved ones passed as the
                                                    // pending list.
                                                    if ((sid.Quantity - i33) > 0) {
                                                        // Copies the unsaved entries into a new list before
                                                        // they are removed from the sale.
                                                        val listAfterRemove = ArrayList<SaleItemDetail>(filterListVarianPromoByPromoID(mp).filter { it.DetailID == 0 })
                                                        for (sid22 in sidListTmp) {
                                                            if (!ubahSellType)
                                                                saleData.Details_Item.remove(sid22)
                                                        }

                                                        // With two or more variants the cashier chooses one;
                                                        // otherwise the free line is added as built.
                                                        if (mi12.Details_Varian.size >= 2) {
                                                            mvpView?.pleaseChooseVariantAdaPromo(saleData, mi12, listAfterRemove, sid.Quantity, mp.PromoTitle, mp.PromoID)
                                                        } else {
                                                            mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                                        }
                                                    } else if (sid.Quantity < i33) {
                                                        // When the restored lines exceed the grant, the
                                                        // excess is taken off free lines on the sale one
                                                        // unit at a time, in sale order.
                                                        var getItems = i33 - sid.Quantity
                                                        // Each free line visited here is removed and
                                                        // re-added only if units remain.
                                                        for (sid22 in filterItemsByFreePromo(saleData, mp)) {
                                                            for (i4 in 0 until getItems.toInt()) {
                                                                if (sid22.Quantity > 0) {
                                                                    getItems--
                                                                    sid22.Quantity--
                                                                }
                                                            }

                                                            saleData.Details_Item.remove(sid22)

                                                            if (sid22.Quantity > 0)
                                                                mvpView?.addItem(saleData, sid22, true, Contants.MODE_PENJUALAN)
                                                        }
                                                    }
                                                } else {
                                                    // With no removed lines to reuse, a variant choice
                                                    // is requested with pleaseRemoveItemGratis as the
                                                    // pending list, or the line is added directly.
                                                    if (mi12.Details_Varian.size >= 2) {
                                                        mvpView?.pleaseChooseVariantAdaPromo(saleData, mi12, pleaseRemoveItemGratis, sid.Quantity, mp.PromoTitle, mp.PromoID)
                                                    } else {
                                                        mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                                    }
                                                }
                                            } else {
                                                mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                            }
                                        } else {
                                            mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                        }
                                    }

                                } else {
                                    // i below the saved QtyUsed: the saved free grant shrank, so
                                    // cancelling lines are made for the difference.
                                    if (mp.ApplyMultiply) {
                                        val sidTmp = ArrayList<SaleItemDetail>()
                                        val filterItems = filterItemsByFreePromo(saleData, mp)
                                        val filterItemsFreePromo = filterItems.filter { it.DetailIdCanceled > 0 }
                                        // Negative here; for example, GetItemQty 1, TermQty 3, j 3
                                        // and d2 6 give -1, so one free unit is cancelled.
                                        val jx = mp.GetItemQty * (j - d2) / mp.TermQty
                                        var juml: Double = 0.0

                                        // Returns when the difference from the saved state is
                                        // zero.
                                        if (jx == 0.0) return
                                        // Existing cancellers and a zero net free quantity mean
                                        // everything was cancelled before, so a new canceller is
                                        // set against the other free lines.
                                        if (filterItemsFreePromo.isNotEmpty()) {
                                            var i4: Double = 0.0
                                            for (sid2 in filterItems) {
                                                i4 += sid2.Quantity
                                            }

                                            // Collects each free line that is not the target of a
                                            // given canceller; with several cancellers, a line can
                                            // be collected more than once.
                                            if (i4 == 0.0) {
                                                for (sid2 in filterItemsFreePromo) {
                                                    for (sid3 in filterItems) {
                                                        if (sid3.RealDetailID != sid2.DetailIdCanceled) {
                                                            sidTmp.add(sid3)
                                                        }
                                                    }
                                                }


                                                // All these cancellers reuse one SaleItemDetail
                                                // object, with its fields updated on each pass.
                                                for (sid2 in sidTmp) {
                                                    sid.Details_Modifier = sid2.Details_Modifier
                                                    sid.Details_Product = sid2.Details_Product
                                                    sid.VarianName = sid2.VarianName
                                                    sid.DetailIdCanceled = sid2.RealDetailID
                                                    // The stored QtyUsed, or 0.0 when there is none, is
                                                    // divided by TermQty.
                                                    sid.Quantity = j / mp.TermQty - ((sdd_sid?.QtyUsed ?: 0.0) / mp.TermQty)

                                                    // Overwrites the target's QtyCanceled with this
                                                    // amount.
                                                    if (sid.Quantity < 0) {
                                                        sid.QtyCanceler = abs(sid.Quantity)
                                                        val sid_select = saleData.Details_Item.firstOrNull { it -> it.RealDetailID == sid.DetailIdCanceled }
                                                        if (sid_select != null) {
                                                            sid_select.QtyCanceled = sid.QtyCanceler
                                                        }
                                                    }

                                                    mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                                    // Stops once the current free line is exactly offset
                                                    // by the canceller.
                                                    if (sid2.Quantity + sid.Quantity == 0.0) break
                                                }

                                                // This path ends the method, so the newest-first
                                                // loop below does not run after it.
                                                return
                                            }
                                        }

                                        // Same newest-first cancelling as the saved-sale path
                                        // above: each line gives at most what remains on it, until
                                        // abs(jx) units are cancelled.
                                        for (sid2 in filterItems.asReversed()) {
                                            if (juml == abs(jx)) break

                                            if (sid2.Quantity > 0) {
                                                // The free item is re-read from the database for
                                                // each line, so every canceller uses current master
                                                // data.
                                                var itemTmp = _dictItem[mp.GetItemID]
                                                if (itemTmp != null)
                                                    itemTmp = MasterItem.getItemByIDAndDevice(context, itemTmp.RealItemID, itemTmp.DeviceNo)

                                                if (itemTmp != null) {
                                                    val sid = SaleItemDetail(itemTmp, context)
                                                    sid.FreePromoID = mp.PromoID
                                                    sid.Discount = "100%"

                                                    sid.Note = "Promo " + mp.PromoTitle
                                                    sid.Details_Modifier = sid2.Details_Modifier
                                                    sid.Details_Product = sid2.Details_Product

                                                    sid.VarianName = sid2.VarianName
                                                    sid.DetailIdCanceled = sid2.RealDetailID

                                                    val jm: Double
                                                    val q2 = sid2.Quantity
                                                    // The negative sum of the cancellers already aimed
                                                    // at this line, which reduces what can still be
                                                    // cancelled.
                                                    val q3 = filterItems.filter { it.DetailIdCanceled == sid2.RealDetailID }.sumOf { it.Quantity }
                                                    val q = q2 + q3
                                                    if (juml == abs(jx)) return
                                                    // Example: need 2 with 3 left on the line gives
                                                    // -((2-0)%3) = -2, and juml becomes 2.
                                                    if (abs(jx) - juml - q >= 0) {
                                                        jm = -q
                                                        sid.Quantity = jm
                                                        juml += q
                                                    } else {
                                                        // The partial amount always stays below q, so the
                                                        // line is never cancelled past what remains on it.
                                                        jm = -((abs(jx) - juml) % q)
                                                        sid.Quantity = jm
                                                        juml += (abs(jx) - juml) % q
                                                    }

                                                    if (sid.Quantity == -0.0) continue

                                                    if (sid.Quantity < 0) {
                                                        sid.QtyCanceler = abs(sid.Quantity)
                                                        val sid_select = saleData.Details_Item.firstOrNull { it -> it.RealDetailID == sid.DetailIdCanceled }
                                                        if (sid_select != null) {
                                                            sid_select.QtyCanceled = sid.QtyCanceler
                                                        }
                                                    }

                                                    // Cancellers are added through the view, as on every
                                                    // other path.
                                                    mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                                }
                                            }
                                        }

                                    } else {
                                        if (i < mp.TermQty) {
                                            sid.Quantity = -mp.GetItemQty
                                            mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

    }

    // Creating a new SaleDiscountDetail and updating SaleItemDetail for eligible items
    private fun createNewDiscountDetail(j: Double, i: Double, k: Double, mp: MasterPromo, context: Context, saleData: Sale, ubahSellType: Boolean): SaleDiscountDetail {
        // Builds the row in memory; the caller appends it to saleData.Detail_Discount once this
        // returns.
        val sdd = SaleDiscountDetail()
        sdd.QtyUsed = j
        sdd.Qty = i
        sdd.QtyFree = (sdd.Qty - sdd.QtyUsed)
        sdd.DiscountName = mp.PromoTitle
        sdd.PromoID = mp.PromoID
        sdd.SubTotalUsed = k

        // A PROMO_N_MINIMUM row gets a discount string only when at least one full group exists.
        if (mp.PromoType === MasterPromo.PROMO_N_MINIMUM) {
            if ((j / mp.TermQty) > 0) {
                sdd.Discount = calculateDiscount(mp, k, j, context)
            }
        } else if (mp.PromoType === MasterPromo.PROMO_A_GET_B) {
            // Same as in the update path: a negative ratio removes this promo's newest free line.
            if ((j / mp.TermQty) < 0) {
                if (containsFreePromoItem(saleData, mp)) {
                    val sid_select = findItemByFreePromo(saleData, mp)
                    if (sid_select != null) {
                        saleData.Details_Item.remove(sid_select)
                    }
                }
            } else {
                sdd.DiscountValue = 0.0
                sdd.Discount = "0"

                // The row itself carries no money discount; the free item is added as a separate
                // 100%-discounted line.
                if (_dictItem[mp.GetItemID] != null) {
                    var mi12 = _dictItem[mp.GetItemID]

                    // Reads the saved QtyUsed so that a sale reloaded from the database is only
                    // granted the difference.
                    val sdd_sid = findExistingDiscountDetail(context, saleData, mp)

                    // The dictionary entry is swapped for a fresh database copy before the line is
                    // built.
                    if (mi12 != null)
                        mi12 = MasterItem.getItemByIDAndDevice(context, mi12.RealItemID, mi12.DeviceNo)

                    if (mi12 != null) {
                        val sid = SaleItemDetail(mi12, context)

                        sid.FreePromoID = mp.PromoID
                        sid.Discount = "100%"

                        sid.Note = "Promo " + mp.PromoTitle
                        // With ApplyMultiply the grant is GetItemQty per group minus the saved
                        // QtyUsed; for example, GetItemQty 1, j 6, TermQty 3 and nothing saved
                        // give 2.
                        if (mp.ApplyMultiply) {
                            sid.Quantity = mp.GetItemQty * j / mp.TermQty - (sdd_sid?.QtyUsed ?: 0.0)
                        } else {
                            sid.Quantity = mp.GetItemQty
                        }

                        if (isEligibleForFreeItem(saleData, mp, ubahSellType)) {
                            // Plain items, with fewer than two variants and no modifiers, are
                            // added straight away.
                            if (mi12.Details_Varian.size < 2 && mi12.Details_Modifier.size == 0) {
                                mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                            } else if (GoposOptions().getOptions(context).PriceVariation && sid.DetailID == 0) {
                                if (mi12.Details_Varian.size >= 2) {
                                    mvpView?.pleaseChooseVariantAdaPromo(saleData, mi12, pleaseRemoveItemGratis, sid.Quantity, mp.PromoTitle, mp.PromoID)
                                } else {
                                    mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                                }
                            } else {
                                mvpView?.addItem(saleData, sid, true, Contants.MODE_PENJUALAN)
                            }
                        }

                    }
                }
            }
        }

        // Returns the row even when no discount or free line was set.
        return sdd
    }

    /**
     * The result is a raw numeric string that is stored as the row's Discount.
     */
    private fun calculateDiscount(promo: MasterPromo, subtotal: Double, qty: Double, context: Context): String {
        // Percentage: subtotal times value over 100, so k 40 and value 10 give 4. Otherwise it is
        // value per full group, so j 6, TermQty 3 and value 5 give 10.
        val discountValue = when (promo.GetDiscountType) {
            MasterPromo.PERCENTAGE_DISCOUNT -> {
                // Calculate percentage discount
                subtotal * promo.GetDiscountValue / 100
            }
            else -> {
                // Calculate fixed discount based on quantity and promo rules
                (qty / promo.TermQty) * promo.GetDiscountValue
            }
        }

        // Format the discount value as a price and return its raw form
        return util.FormattedStringToRaw(context, util.formatDecimalToPrice(context, discountValue))
    }

    /**
     * table is matched against the three action suffixes registered in attachView; calling equals
     * on a null table returns false, so null updates do nothing.
     */
    override fun onDataUpdate(table: String?, value: String?) {
        // Same reload as loadOpsiMakan, except that setOpsiMetodes gets false as a third argument.
        if (table.equals("masteropsimakan")) {
            disposables?.add(
                opsiMakan
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        labels = ArrayList()

                        for (opsiMakan in event) {
                            labels.add(opsiMakan.NamaOpsiMakan)
                        }

                        if (event.isEmpty()) {
                            mvpView?.setOpsiNullMetodes()
                        }

                        // Labels are rebuilt before this call, so the view gets names and entries
                        // in matching order.
                        mvpView?.setOpsiMetodes(labels, event, false)
                    }
            )
        } else if (table.equals("mastertax")) {
            // Taxes are read from the database synchronously and passed to the view.
            mvpView?.setListTax(MasterTax.getTaxListWithApplicableItems(context))
        } else if (table.equals("masterpromo")) {
            // Only the promo list is reloaded; the sale is not recomputed until RefreshGetPromo
            // runs again.
            refreshListPromo()
        }
    }

    /**
     * Queries the database on each call instead of reading labels.
     */
    fun isOpsimakanEmpty(): Boolean {
        return MasterOpsiMakan.getListOpsiMakanAktif(context).isEmpty()
    }

    // Check if a free promo item exists in the sale details or in the variant promo list
    private fun containsFreePromoItem(saleData: Sale, promo: MasterPromo): Boolean {
        // Also looks in listVarianPromo, so a free line removed earlier in this run still counts
        // as existing.
        return saleData.Details_Item.any { it.FreePromoID == promo.PromoID } || listVarianPromo.any { it.FreePromoID == promo.PromoID }
    }

    // Check if the sale data contains an item eligible for repeat order
    private fun containsRepeatOrderItem(saleData: Sale): Boolean {
        // True when any line has a RepeatOrderNumber at or above the sale's own.
        return saleData.Details_Item.any { it.RepeatOrderNumber >= saleData.RepeatOrderNumber }
    }

    // Find the last matching item based on free promo ID in the sale details
    private fun findItemByFreePromo(saleData: Sale, promo: MasterPromo): SaleItemDetail? {
        // Returns the last matching line; the caller needs at least one match in Details_Item,
        // because an empty list makes [0] throw.
        return saleData.Details_Item.filter { it.FreePromoID == promo.PromoID }.asReversed()[0]
    }

    // Filter items in sale details that match a promo ID
    private fun filterItemsByFreePromo(saleData: Sale, promo: MasterPromo): List<SaleItemDetail> {
        // Keeps sale order and includes cancelling lines, which carry the same FreePromoID.
        return saleData.Details_Item.filter { it.FreePromoID == promo.PromoID }
    }

    // Find SaleDiscountDetail associated with a free promo
    private fun findDiscountByFreePromo(saleData: Sale, promo: MasterPromo): SaleDiscountDetail? {
        // Searches the in-memory rows of the sale, unlike findExistingDiscountDetail.
        return saleData.Detail_Discount.firstOrNull { it.PromoID == promo.PromoID }
    }

    /**
     * Queries saved rows by RealTransactionID and DeviceNo, so on a sale that was never saved it
     * finds whatever rows those keys return.
     */
    private fun findExistingDiscountDetail(ctx: Context, saleData: Sale, promo: MasterPromo): SaleDiscountDetail? {
        val sdd_list = SaleDiscountDetail.getItemByIDAndDevice(ctx, saleData.RealTransactionID, saleData.DeviceNo)
        return sdd_list.firstOrNull { it.PromoID == promo.PromoID }
    }

    // Determine if an item is eligible to be added as a free promo item
    private fun isEligibleForFreeItem(saleData: Sale, promo: MasterPromo, ubahSellType: Boolean): Boolean {
        // Any one of the three conditions is enough.
        return !containsFreePromoItem(saleData, promo) || containsRepeatOrderItem(saleData) || ubahSellType
    }

    /**
     * Reversed, so the most recently removed lines come first.
     */
    private fun filterListVarianPromoByPromoID(mp: MasterPromo): List<SaleItemDetail> {
        return listVarianPromo.filter { it.FreePromoID == mp.PromoID }.asReversed()
    }

    override fun onDataUpdateWithIntent(table: String?, intent: Intent?) {
    }

    companion object {

        /**
         * Copies a directly edited discount or price from one line to every line linked to it by
         * cancellation, then marks the sale for recalculation.
         */
        fun refreshDiscountAndPriceItemDetail(saleData: Sale, sidEdt: SaleItemDetail) {
            var hasChanged: Boolean = false
            // Only edits marked as direct, on the snapshot taken before the edit, are copied.
            if (sidEdt.DetailItemBeforeEdited.isDiscountEditedDirectly ||
                sidEdt.DetailItemBeforeEdited.isPriceEditedDirectly) {
                for (i in saleData.Details_Item.indices) {
                    val sid = saleData.Details_Item[i]
                    // && binds tighter than ||, so a line matches in three ways: it cancels the
                    // same line, it is the line being cancelled, or it cancels the edited line.
                    // The first way also matches the edited line itself.
                    if (sidEdt.DetailIdCanceled != 0 && sidEdt.DetailIdCanceled == sid.DetailIdCanceled && sidEdt.DetailDeviceNoCanceled == sid.DetailDeviceNoCanceled ||
                        sidEdt.DetailIdCanceled != 0 && sidEdt.DetailIdCanceled == sid.RealDetailID && sidEdt.DetailDeviceNoCanceled == sid.DeviceNo ||
                        sidEdt.RealDetailID != 0 && sidEdt.RealDetailID == sid.DetailIdCanceled && sidEdt.DeviceNo == sid.DetailDeviceNoCanceled
                    ) {
                        saleData.Details_Item[i].Discount = sidEdt.Discount
                        saleData.Details_Item[i].UnitPrice = sidEdt.UnitPrice
                        hasChanged = true
                    }
                }
            }

            // Sales from riwayat are never flagged, even when lines were changed.
            if (hasChanged) {
                if (!saleData.isSaleFromRiwayat)
                    saleData.needRecalculateDetailItems = true
            }
        }

    }
}
