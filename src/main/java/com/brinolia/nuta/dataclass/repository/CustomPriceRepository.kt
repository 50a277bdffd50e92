/*
 * Builds and reads per-sell-type item prices in the masterpricebytype table, and works out markup
 * amounts and percentages for sale items and their modifiers. addMasterPriceByType turns every
 * sellable item into one entry per variant, using getMasterItemWithVarianName to pack the variant
 * fields into VarianKey and getVariankeyData to unpack them, then inserts a row for the given
 * MasterOpsiMakan. generateDataIfEmpty runs that insert only when isAlreadyCreated finds no rows.
 * The read methods join masteritem, masterpricebytype, masteropsimakan and mastervariant through
 * raw SQL. The markup methods write flags and values back onto the SaleItemDetail or
 * SaleItemDetailModifier they are given, so calling them has side effects.
 */
package com.brinolia.nuta.dataclass.repository

import android.content.Context
import android.database.Cursor
import android.util.Log

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * Receives a Context and a DBAdapter by injection, but most queries reach the database through
 * DBAdapter.getInstance(context) rather than through the injected db.
 */
class CustomPriceRepository @Inject constructor(
    @ActivityContext val context: Context,
    val db: DBAdapter
) {

    /**
     * Inserts one MasterPriceByType row per item or variant for opsiMakan, in category-name order.
     * The callback gets onLoading(true) first and onLoading(false) on both success and failure.
     * Only failures that are an Exception reach onError; any other Throwable ends loading without
     * an error callback.
     */
    fun addMasterPriceByType(opsiMakan: MasterOpsiMakan, baseCallback: IBaseCallback?) {
        runCatching {
            baseCallback?.onLoading(true)
            //insert into masterpricebytype
            MasterItem.getAllMasterItemPenjualan(context).also { list ->
                getMasterItemWithVarianName(list)
                    .sortedWith(compareBy(MasterItem::CategoryName))
                    .forEach {
                        // A VarianKey is id#.#price#.#name#.#deviceNo. For example,
                        // "12#.#15000.0#.#Large#.#3" gives price 15000.0, varianId 12 and
                        // varianDeviceNo 3. An item without variants has an empty key, so it falls
                        // back to SellPrice, variant id 0 and device 0.
                        val price = MasterPriceByType().apply {
                            this.itemId = it.RealItemID
                            this.itemDeviceNo = it.DeviceNo
                            this.price = (getVariankeyData(1, it)?.toDouble()) ?: it.SellPrice
                            // If a field is not numeric, toInt throws; runCatching catches it and
                            // the remaining items are not inserted.
                            this.varianId = (getVariankeyData(0, it)?.toInt()) ?: 0
                            this.varianDeviceNo = (getVariankeyData(3, it)?.toInt()) ?: 0
                            this.opsiMakanId = opsiMakan.RealOpsiMakanID
                            this.opsiMakanDeviceNo = opsiMakan.DeviceNo
                        }
                        // Each row is written as soon as it is built, so a failure partway through
                        // leaves the earlier rows in the table.
                        price.addItem(context)
                    }
            }
        }.onSuccess { baseCallback?.onLoading(false) }
            .onFailure {
                baseCallback?.onLoading(false)
                (it as? Exception)?.let { e -> baseCallback?.onError(e) }
            }
    }

    /**
     * Returns the field at index from the '#.#'-separated VarianKey. It returns null when the key
     * is empty, or when index is past the last field, because the out-of-bounds exception is
     * caught. For example, index 4 on a four-field key gives null.
     */
    fun getVariankeyData(index: Int, source: MasterItem): String? {
        try {
            if (source.VarianKey != "") {
                return source.VarianKey.split("#.#")[index]
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Passes deletion to MasterPriceByType.deletAllDatas; unlike deleteDatasBySelltype, no
     * opsiMakan is given.
     */
    fun deleteAllMasterPriceByType() {
        MasterPriceByType().deletAllDatas(context)
    }

    /**
     * Returns whatever string MasterPriceByType.deleteAllDatas produces for this opsiMakan.
     */
    fun deleteDatasBySelltype(opsiMakan: MasterOpsiMakan): String {
        return MasterPriceByType().deleteAllDatas(context, opsiMakan)
    }

    /**
     * True when at least one price row exists for both this opsiMakan's id and its device number.
     * generateDataIfEmpty relies on this check so it does not insert the same set twice.
     */
    fun isAlreadyCreated(opsiMakan: MasterOpsiMakan): Boolean {
        val recordCount = "SELECT COUNT (ID) FROM masterpricebytype " +
                "WHERE OpsiMakanID=${opsiMakan.RealOpsiMakanID} " +
                "AND OpsiMakanDeviceNo=${opsiMakan.DeviceNo}"

        // The cursor is closed once the count is read.
        val cur = DBAdapter.getInstance(context).readableDatabase.rawQuery(recordCount, null)
        val count = cur.use {
            // COUNT always returns exactly one row, so moveToFirst succeeds even when nothing
            // matches, and getInt(0) then reads 0.
            cur.moveToFirst()
            cur.getInt(0)
        }
        return count > 0
    }

    /**
     * Only the else branch reports onLoading(false) itself; the insert branch leaves that to
     * addMasterPriceByType.
     */
    fun generateDataIfEmpty(opsiMakan: MasterOpsiMakan, baseResponse: IBaseCallback) {
        if (!isAlreadyCreated(opsiMakan)) {
            addMasterPriceByType(opsiMakan, baseResponse)
        } else {
            baseResponse.onLoading(false)
        }
    }

    /**
     * Finds the price row for one item and variant under opsiMakan. It matches the sell type by id
     * only, not by device number. basePrice is the variant's SellPrice when the variant join finds
     * a row, otherwise the item's SellPrice. If several rows match, each one replaces data and the
     * last is returned. With no match, or on an exception, the default MarkupCustomItemDTO is
     * returned.
     */
    fun getMarkupItem(
        opsiMakan: MasterOpsiMakan,
        realItemID: Int,
        itemDevNo: Int,
        varianId: Int
    ): MarkupCustomItemDTO {
        var data: MarkupCustomItemDTO = MarkupCustomItemDTO()
        var cursor: Cursor? = null

        try {
            val quere = "SELECT m.ItemName," +
                    "COALESCE(v.VarianName,\"\") as varianName, mp.Price, COALESCE(v.SellPrice, m.SellPrice), " +
                    "mp.ID FROM masteritem m\n" +
                    "LEFT JOIN masterpricebytype mp ON mp.ItemID = m.RealItemID AND mp.ItemDeviceNo = m.DeviceNo\n" +
                    "LEFT JOIN masteropsimakan o ON o.RealOpsiMakanID = mp.OpsiMakanID AND o.DeviceNo= mp.OpsiMakanDeviceNo\n" +
                    "LEFT JOIN mastervariant v ON v.RealVarianID = mp.VarianID AND v.DeviceNo = mp.VarianDeviceNo\n" +
                    "WHERE mp.OpsiMakanID = ${opsiMakan.RealOpsiMakanID} AND mp.ItemID=${realItemID} AND mp.ItemDeviceNo =${itemDevNo} AND mp.VarianID=$varianId"
            cursor = DBAdapter.getInstance(context).readableDatabase.rawQuery(quere, null)
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    data = MarkupCustomItemDTO(
                        itemName = cursor.getString(0),
                        varianName = cursor.getString(1),
                        markupPrice = cursor.getDouble(2),
                        basePrice = cursor.getDouble(3),
                        realPriceByTypeID = cursor.getInt(4)
                    )
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // The exception is only logged, so callers cannot tell a failed query from a missing
            // row.
            Log.d("TAG", "getVarianPriceBySellType: $e")
        } finally {
            cursor?.close()
        }
        return data
    }


    /**
     * Sends every price row for opsiMakan, sorted by category name, to baseResponse.onSuccess.
     * Here basePrice is always the item's own SellPrice, and a missing variant name becomes a
     * single space rather than the empty string used in getMarkupItem. An empty result still calls
     * onSuccess, with an empty list.
     */
    fun getListMarkupItemPrice(opsiMakan: MasterOpsiMakan, baseResponse: IBaseCallback) {
        val listMarkupData: MutableList<MarkupCustomItemDTO> = ArrayList()
        var cursor: Cursor? = null
        try {
            baseResponse.onLoading(true)
            val quere = "SELECT  m.ItemName," +
                    "COALESCE(v.VarianName,\" \") as varianName, mp.Price, m.SellPrice, mp.ID " +
                    "FROM masteritem m\n" +
                    "LEFT JOIN masterpricebytype mp ON mp.ItemID = m.RealItemID AND mp.ItemDeviceNo = m.DeviceNo\n" +
                    "LEFT JOIN mastercategory mc ON mc.RealCategoryID = m.CategoryID AND mc.DeviceNo = m.CategoryDeviceNo\n" +
                    "LEFT JOIN masteropsimakan o ON o.RealOpsiMakanID = mp.OpsiMakanID AND o.DeviceNo= mp.OpsiMakanDeviceNo\n" +
                    "LEFT JOIN mastervariant v ON v.RealVarianID = mp.VarianID AND v.DeviceNo = mp.VarianDeviceNo " +
                    "WHERE mp.OpsiMakanID = ${opsiMakan.RealOpsiMakanID} " +
                    "ORDER BY mc.CategoryName ASC"
            cursor = DBAdapter.getInstance(context).readableDatabase.rawQuery(quere, null)
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    listMarkupData.add(
                        MarkupCustomItemDTO(
                            itemName = cursor.getString(0),
                            varianName = cursor.getString(1),
                            markupPrice = cursor.getDouble(2),
                            basePrice = cursor.getDouble(3),
                            realPriceByTypeID = cursor.getInt(4)
                        )
                    )
                } while (cursor.moveToNext())
            }
            // onLoading(false) runs before onSuccess. If onSuccess throws, the catch block reports
            // onLoading(false) a second time and then calls onError.
            baseResponse.onLoading(false)
            baseResponse.onSuccess(listMarkupData)

        } catch (e: Exception) {
            baseResponse.onLoading(false)
            baseResponse.onError(e)
        } finally {
            cursor?.close()
        }

    }

    /**
     * Writes each DTO's markupPrice into the MasterPriceByType row whose ID equals
     * realPriceByTypeID. A DTO whose ID matches no row is skipped, and only the first matching row
     * is updated.
     */
    fun updatePrice(mc: List<MarkupCustomItemDTO>) {
        mc.forEach {
            val getItem: MutableList<MasterPriceByType> =
                DBAdapter.getInstance(context).daoPriceByType
                    .queryForEq("ID", it.realPriceByTypeID)

            if (getItem.isNotEmpty()) {
                getItem[0].price = it.markupPrice
                getItem[0].updateItem(context)
            }
        }
    }

    /**
     * Lists the price rows for one variant id and item id, including the sell-type names, but only
     * for active sell types that have custom markup. Neither the variant nor the item is matched
     * by device number. Returns null when the query throws and an empty list when nothing matches.
     */
    fun getVarianMarkupPrice(variant: MasterVariant, realItemID: Int): List<MasterPriceByType>? {
        var varianMarkupList: List<MasterPriceByType>? = emptyList()
        var cursor: Cursor? = null
        try {
            val varianData: MutableList<MasterPriceByType> = ArrayList()
            val quere = "SELECT  m.ItemName," +
                    "COALESCE(v.VarianName,\" \") as varianName, mp.Price, mp.ID, o.NamaOpsiMakan, mp.OpsiMakanID FROM masteritem m\n" +
                    "LEFT JOIN masterpricebytype mp ON mp.ItemID = m.RealItemID AND mp.ItemDeviceNo = m.DeviceNo\n" +
                    "LEFT JOIN masteropsimakan o ON o.RealOpsiMakanID = mp.OpsiMakanID AND o.DeviceNo= mp.OpsiMakanDeviceNo\n" +
                    "LEFT JOIN mastervariant v ON v.RealVarianID = mp.VarianID AND v.DeviceNo = mp.VarianDeviceNo\n" +
                    "WHERE mp.VarianID=${variant.RealVarianID}\n" +
                    "AND mp.ItemID = $realItemID\n" +
                    "AND o.CustomMarkup=${MasterOpsiMakan.MARKUP_CUSTOM_TRUE}\n" +
                    "AND o.IsActive = 1"

            cursor = DBAdapter.getInstance(context).readableDatabase.rawQuery(quere, null)
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    val tmpData = MasterPriceByType().apply {
                        itemName = cursor.getString(0)
                        varianName = cursor.getString(1)
                        price = cursor.getDouble(2)
                        this.id = cursor.getInt(3)
                        opsiMakanName = cursor.getString(4)
                        opsiMakanId = cursor.getInt(5)
                    }
                    varianData.add(tmpData)
                } while (cursor.moveToNext())
            }

            varianMarkupList = varianData
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
        return varianMarkupList
    }

    /**
     * Returns the variant id, variant device number and price of each price row for this item
     * under one sell type, restricted to active custom-markup sell types. The other selected
     * columns are not read. It returns null both on an exception and when no rows match, so
     * callers see the same result in both cases.
     */
    fun getVariantPrice(
        realOpsimakanID: Int,
        realItemID: Int,
        itemDevNo: Int
    ): List<MasterPriceByType>? {
        var varianPriceList = mutableListOf<MasterPriceByType>()
        var cursor: Cursor? = null
        try {
            val quere = "SELECT v.RealVarianID, m.ItemName," +
                    "v.DeviceNo, mp.Price, mp.ID, o.NamaOpsiMakan FROM masteritem m\n" +
                    "LEFT JOIN masterpricebytype mp ON mp.ItemID = m.RealItemID AND mp.ItemDeviceNo = m.DeviceNo\n" +
                    "LEFT JOIN masteropsimakan o ON o.RealOpsiMakanID = mp.OpsiMakanID AND o.DeviceNo= mp.OpsiMakanDeviceNo\n" +
                    "LEFT JOIN mastervariant v ON v.RealVarianID = mp.VarianID AND v.DeviceNo = mp.VarianDeviceNo" +
                    " WHERE\n" +
                    "mp.OpsiMakanID = $realOpsimakanID  AND mp.ItemID = $realItemID AND mp.ItemDeviceNo = $itemDevNo AND o.CustomMarkup = 1 AND o.IsActive = 1"

            cursor = DBAdapter.getInstance(context).readableDatabase.rawQuery(quere, null)
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    varianPriceList.add(
                        MasterPriceByType().apply {
                            this.varianId = cursor.getInt(0)
                            this.varianDeviceNo = cursor.getInt(2)
                            this.price = cursor.getDouble(3)
                        }
                    )
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
        return varianPriceList.takeIf { it.isNotEmpty() }
    }

    /**
     * Turns each item that has variants into one entry per variant that belongs to it. Each entry
     * is fetched again with getItemByIDAndDevice and given that variant's VarianKey and SellPrice.
     * An item without variants keeps its own instance and gets a category name, with a fixed
     * fallback when the name is empty. Variant entries get no CategoryName here, so the later sort
     * uses whatever the fetch supplied.
     */
    private fun getMasterItemWithVarianName(list: List<MasterItem>): List<MasterItem> {
        val masterItemList: MutableList<MasterItem> = ArrayList()
        list.forEach {
            if (it.Details_Varian.isNotEmpty()) {
                it.Details_Varian.forEach { varian ->
                    if (it.RealItemID == varian.ItemID && it.DeviceNo == varian.ItemDeviceNo) {
                        val item = MasterItem.getItemByIDAndDevice(
                            context,
                            it.RealItemID,
                            it.DeviceNo
                        )
                        // The fields are packed in the order getVariankeyData reads them: index 0
                        // is the id, 1 the price, 2 the name and 3 the device number.
                        item.VarianKey =
                            "${varian.RealVarianID}#.#${varian.SellPrice}#.#${varian.VarianName}#.#${varian.DeviceNo}"
                        item.ItemName = it.ItemName
                        item.SellPrice = varian.SellPrice
                        masterItemList.add(item)
                    }
                }
            } else {
                val categoryName: String = getCategory(
                    it.CategoryID,
                    it.CategoryDeviceNo
                ).CategoryName.takeIf { it.isNotEmpty() } ?: "Tanpa Kategori"
                it.CategoryName = categoryName
                masterItemList.add(it)
            }
        }
        return masterItemList
    }

    fun getCategory(id: Int, devno: Int): MasterCategory {
        return MasterCategory.getCategoryByIdAndDevice(context, id, devno)
    }

    /**
     * Works out a sale item's per-unit markup for the chosen sell type and stores it in
     * UnitPriceMarkupValue. MarkupValueSameAsNormal is cleared first, so a zero result can be told
     * apart: "same as normal price" versus "no markup". A stored markup price of 0 counts as a
     * free item. For example, with base 10000: a markup price of 12000 gives 2000; 10000 gives 0
     * with the flag set; 0 gives -10000.
     */
    fun getItemMarkupPriceThenMarkIt(opsiMakanSelected: MasterOpsiMakan, sd: SaleItemDetail): Double {
        sd.MarkupValueSameAsNormal = false

        // When unit markup is ignored, UnitPriceMarkupValue is left unchanged and only the flag is
        // cleared.
        if (sd.ignoreUnitMarkup) return 0.0

        val markup =
            getMarkupItem(opsiMakanSelected, sd.ItemID, sd.ItemDeviceNo, sd.VarianID)
        if (markup.hasMarkup()) {
            val marginResult =
                if (markup.markupPrice != 0.0) markup.markupPrice - markup.basePrice else -markup.basePrice
            sd.UnitPriceMarkupValue = marginResult
            sd.MarkupValueSameAsNormal = marginResult == 0.0
            return marginResult
        }
        return 0.0
    }

    /**
     * True for a nonzero markup, or for a markup equal to the normal price. Each call resets and
     * recomputes the item's markup fields.
     */
    fun itemHasMarkup(opsiMakanSelected: MasterOpsiMakan, sd: SaleItemDetail): Boolean {
        return getItemMarkupPriceThenMarkIt(opsiMakanSelected, sd) != 0.0 || sd.MarkupValueSameAsNormal
    }

    /**
     * Modifier version of itemHasMarkup; each call rewrites ChoiceMarkupValue and
     * MarkupChoiceValueSameAsNormal.
     */
    fun modifierHasMarkupCustom(
        saleItemDetailModifier: SaleItemDetailModifier,
        opsiMakan: MasterOpsiMakan,
        abaikanMarkup: Boolean,
    ): Boolean {
        return getChoicePriceMarkupAndMarkIt(saleItemDetailModifier, opsiMakan, abaikanMarkup) != 0.0 || saleItemDetailModifier.MarkupChoiceValueSameAsNormal
    }

    /**
     * Per-choice version of getItemMarkupPriceThenMarkIt. Both fields are reset first, so after
     * any early return they read 0.0 and false. For example, a stored price of 3000 with
     * ChoicePrice 2000 sets ChoiceMarkupValue to 1000, and a stored price of 0 gives -2000.
     */
    fun getChoicePriceMarkupAndMarkIt(
        sidm: SaleItemDetailModifier,
        opsiMakanSelected: MasterOpsiMakan,
        abaikanMarkup: Boolean,
    ): Double {
        sidm.ChoiceMarkupValue = 0.0
        sidm.MarkupChoiceValueSameAsNormal = false

        if (abaikanMarkup) return 0.0

        val getMarkupModifierOpsimakan = MasterModifierPriceByType.loadToppingMarkupPrice(
            context,
            sidm.ModifierDetailID,
            sidm.ModifierDetailDeviceNo,
            opsiMakanSelected.RealOpsiMakanID,
            opsiMakanSelected.DeviceNo
        )

        if (getMarkupModifierOpsimakan.isEmpty()) return 0.0

        // Only the first loaded row is used, and it counts only when it belongs to this exact
        // detail and device and its detail id is not 0.
        if (sidm.ModifierDetailID != getMarkupModifierOpsimakan[0].ModifierDetailID ||
            sidm.ModifierDetailDeviceNo != getMarkupModifierOpsimakan[0].ModifierDetailDeviceNo ||
            getMarkupModifierOpsimakan[0].ModifierDetailID == 0
        ) {
            return 0.0
        }

        sidm.ChoiceMarkupValue =
            if (getMarkupModifierOpsimakan[0].Price != 0.0) getMarkupModifierOpsimakan[0].Price - sidm.ChoicePrice else -sidm.ChoicePrice
        sidm.MarkupChoiceValueSameAsNormal = sidm.ChoiceMarkupValue == 0.0
        return sidm.ChoiceMarkupValue
    }

    /**
     * Unlike getChoicePriceMarkupAndMarkIt, this returns the stored price itself, not its
     * difference from ChoicePrice. A stored 0 still returns -ChoicePrice, and 0 is returned when
     * no matching row exists.
     */
    fun getRealChoicePriceMarkup(mdd: MasterModifierDetail, opsiMakan: MasterOpsiMakan): Double {
        val getMarkupModifierOpsimakan =
            MasterModifierPriceByType.loadToppingMarkupPrice(
                context,
                mdd.RealDetailID,
                mdd.DeviceNo,
                opsiMakan.RealOpsiMakanID,
                opsiMakan.DeviceNo
            )

        if (getMarkupModifierOpsimakan.isEmpty()) return 0.0

        if (mdd.RealDetailID != getMarkupModifierOpsimakan[0].ModifierDetailID ||
            mdd.DeviceNo != getMarkupModifierOpsimakan[0].ModifierDetailDeviceNo ||
            getMarkupModifierOpsimakan[0].ModifierDetailID == 0
        ) {
            return 0.0
        }

        return if (getMarkupModifierOpsimakan[0].Price != 0.0) getMarkupModifierOpsimakan[0].Price else -mdd.ChoicePrice
    }

    /**
     * Recomputes each sale item's per-unit markup from its stored total MarkupValue. First, on a
     * sale whose created and edited version codes are both below 7300, each modifier whose own
     * version codes are also both below 7300 takes its item's MarkupPercent.
     */
    fun reCalculateMarkupSale(sale: Sale) {
        if (sale.CreatedVersionCode < 7300 && sale.EditedVersionCode < 7300) {
            sale.Details_Item.forEach {
                it.Details_Modifier.forEach { modifier ->
                    if (modifier.CreatedVersionCode < 7300 &&
                        modifier.EditedVersionCode < 7300
                    ) {
                        modifier.ChoiceMarkupPercent = it.MarkupPercent
                    }
                }
            }
        }
        // The recomputation runs only for custom sell types and only for items with MarkupPercent
        // 0.
        if (sale.isCustomOpsiMakan()) {
            sale.Details_Item.forEach { si ->
                if (si.MarkupPercent == 0.0) {
                    var unitPriceMarkupReal = 0.0
                    var countMarkupModifier = 0.0
                    var subTotalModifiers = 0.0
                    var choicePrice: Double
                    // subTotalModifiers adds up each modifier's markup per choice, times
                    // QtyChoice. That markup is a percent of ChoicePrice or the fixed
                    // ChoiceMarkupValue. unitPriceMarkupReal adds up the rounded, marked-up choice
                    // prices, but only for percentage modifiers.
                    si.Details_Modifier.forEach { modifier ->
                        countMarkupModifier =
                            if (modifier.modifierCalculatePercentageMarkup()) modifier.ChoicePrice * modifier.ChoiceMarkupPercent / 100 else modifier.ChoiceMarkupValue
                        subTotalModifiers += countMarkupModifier * modifier.QtyChoice

                        // This reads choiceMarkupValue, a member with different casing from the
                        // ChoiceMarkupValue read two lines above.
                        choicePrice = modifier.ChoicePrice + modifier.choiceMarkupValue
                        if (modifier.modifierCalculatePercentageMarkup()) {
                            choicePrice += (modifier.ChoiceMarkupPercent * choicePrice / 100)
                            // MarkupRounding is read as "<value>#<int>". It must contain '#', or
                            // split()[1] throws; the first part is read in the locale's number form.
                            choicePrice = if (si.MarkupRounding.length > 0) {
                                getRoundingValue(
                                    choicePrice,
                                    util.FormattedStringToDouble(context, si.MarkupRounding.split("#")[0]),
                                    si.MarkupRounding.split("#")[1].toInt()
                                )
                            } else {
                                0.0 // Set 0 for not to calculate the percentage
                            }
                        } else {
                            choicePrice =
                                0.0 // Set 0 for not to calculate the percentage
                        }
                        // A QtyChoice of 0 or 1 leaves the price unscaled, so a quantity of 0
                        // still adds the full choice price.
                        choicePrice = if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                            choicePrice * modifier.QtyChoice
                        } else {
                            choicePrice
                        }
                        unitPriceMarkupReal += choicePrice
                    }

                    // Subtracts the modifiers' share from the item's total markup, divides the
                    // rest by Quantity, then subtracts the per-unit modifier markup. For example,
                    // MarkupValue 6000, Quantity 2, no percentage modifiers and one fixed modifier
                    // of 500 at QtyChoice 1: (6000 - 0) / 2 = 3000, and 3000 - 500 = 2500.
                    unitPriceMarkupReal =
                        (si.MarkupValue - (unitPriceMarkupReal * si.Quantity)) / si.Quantity

                    unitPriceMarkupReal -= subTotalModifiers
                    si.UnitPriceMarkupValue = unitPriceMarkupReal
                    // The recomputed value also becomes the pre-edit baseline.
                    si.UnitMarkupValueBeforeEdited = si.UnitPriceMarkupValue
                }
            }
        }
    }

    /**
     * Does the same per-unit calculation as reCalculateMarkupSale, but for one item. It runs
     * whatever the MarkupPercent and sell type are, and it resets UnitPriceMarkupValue first. The
     * version-code inheritance is checked on each modifier alone, without the sale's version
     * codes. The stored result is returned.
     */
    fun reverseCalculateUnitMarkupValue(sid: SaleItemDetail): Double {
        var unitPriceMarkupReal = 0.0

        sid.UnitPriceMarkupValue = 0.0

        var countMarkupModifier: Double
        var subTotalModifiers = 0.0
        var choicePrice: Double
        sid.Details_Modifier.forEach { modifier ->
            if (modifier.CreatedVersionCode < 7300 &&
                modifier.EditedVersionCode < 7300
            ) {
                modifier.ChoiceMarkupPercent = sid.MarkupPercent
            }
            countMarkupModifier =
                if (modifier.modifierCalculatePercentageMarkup()) modifier.ChoicePrice * modifier.ChoiceMarkupPercent / 100 else modifier.ChoiceMarkupValue
            subTotalModifiers += countMarkupModifier * modifier.QtyChoice

            choicePrice = modifier.ChoicePrice + modifier.choiceMarkupValue
            if (modifier.modifierCalculatePercentageMarkup()) {
                choicePrice += (modifier.ChoiceMarkupPercent * choicePrice / 100)
                choicePrice = if (sid.MarkupRounding.length > 0) {
                    getRoundingValue(
                        choicePrice,
                        util.FormattedStringToDouble(context, sid.MarkupRounding.split("#")[0]),
                        sid.MarkupRounding.split("#")[1].toInt()
                    )
                } else {
                    0.0 // Set 0 for not to calculate the percentage
                }
            } else {
                choicePrice = 0.0 // Set 0 for not to calculate the percentage
            }
            choicePrice = if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                choicePrice * modifier.QtyChoice
            } else {
                choicePrice
            }
            unitPriceMarkupReal += choicePrice
        }

        unitPriceMarkupReal =
            (sid.MarkupValue - (unitPriceMarkupReal * sid.Quantity)) / sid.Quantity
        unitPriceMarkupReal -= subTotalModifiers
        sid.UnitPriceMarkupValue = unitPriceMarkupReal
        return sid.UnitPriceMarkupValue
    }

    /**
     * Returns 0 when unit markup is ignored, or when the item has a custom markup under a custom
     * sell type; otherwise it returns the sell type's MarkupPersen. Unless markup is ignored, this
     * calls itemHasMarkup, which rewrites the item's UnitPriceMarkupValue and
     * MarkupValueSameAsNormal.
     */
    fun getUnitMarkupPercent(opsiMakanSelected: MasterOpsiMakan, sd: SaleItemDetail): Double {
        return if (sd.ignoreUnitMarkup) 0.0 else {
            if (itemHasMarkup(opsiMakanSelected, sd)) {
                if (opsiMakanSelected.isMarkCustom()) 0.0 else return opsiMakanSelected.MarkupPersen
            } else {
                return opsiMakanSelected.MarkupPersen
            }
        }
    }

    /**
     * Returns 0 when abaikanMarkup is true, or when the modifier has a custom markup and the sell
     * type is custom; otherwise MarkupPersen. modifierHasMarkupCustom is checked first, so the
     * modifier's markup fields are recomputed even for non-custom sell types.
     */
    fun getModifierMarkupPercent(
        opsiMakanSelected: MasterOpsiMakan,
        sidm: SaleItemDetailModifier,
        abaikanMarkup: Boolean,
    ): Double {
        return if (abaikanMarkup) 0.0 else {
            if (modifierHasMarkupCustom(sidm, opsiMakanSelected, abaikanMarkup) && opsiMakanSelected.isMarkCustom()) 0.0 else opsiMakanSelected.MarkupPersen
        }
    }

    /**
     * Copies the sale's sell type and each item's and modifier's price and markup fields into
     * their BeforeEdited holders, and clears both EditedDirectly flags, so the values before
     * editing are kept aside.
     */
    fun setSaleBeforeEdited(sale: Sale) {
        val selectedOpsiMakan = sale.opsiMakan
        // When the sale has no opsiMakan, OpsimakanDiffer and opsiMakanBeforeEdited keep their
        // previous values.
        if (selectedOpsiMakan != null) {
            sale.OpsimakanDiffer = selectedOpsiMakan.OpsiMakanID
            sale.opsiMakanBeforeEdited = selectedOpsiMakan
        }


        sale.Details_Item.forEach {
            it.DetailItemBeforeEdited.detailID = it.DetailID
            it.DetailItemBeforeEdited.markupValue = it.MarkupValue
            it.DetailItemBeforeEdited.markupPercent = it.MarkupPercent
            it.DetailItemBeforeEdited.subTotal = it.SubTotal
            it.DetailItemBeforeEdited.markupValueSameAsNormal =
                it.MarkupValueSameAsNormal
            it.DetailItemBeforeEdited.markupRounding = it.MarkupRounding
            it.DetailItemBeforeEdited.unitPrice = it.UnitPrice
            // Only items with MarkupPercent 0 get a unit markup snapshot. The call also overwrites
            // the item's UnitPriceMarkupValue and may change its modifiers' ChoiceMarkupPercent.
            if (it.MarkupPercent == 0.0) {
                it.DetailItemBeforeEdited.unitMarkupValue =
                    reverseCalculateUnitMarkupValue(it)
            }
            it.DetailItemBeforeEdited.markupPercent =
                it.MarkupPercent
            it.DetailItemBeforeEdited.priceEditedDirectly =
                false
            it.DetailItemBeforeEdited.shareRevenue =
                it.ShareRevenueValue
            it.DetailItemBeforeEdited.discount =
                it.Discount

            it.DetailItemBeforeEdited.discountEditedDirectly =
                false

            // A modifier whose version codes are both below 7300 records the item's MarkupPercent,
            // the same inheritance the recalculation methods use.
            it.Details_Modifier.forEach { modifier ->
                if (modifier.CreatedVersionCode < 7300 &&
                    modifier.EditedVersionCode < 7300
                ) {
                    modifier.sidmBeforeEdited.choiceMarkupPercent =
                        it.MarkupPercent
                } else {
                    modifier.sidmBeforeEdited.choiceMarkupPercent =
                        modifier.ChoiceMarkupPercent
                }
                modifier.sidmBeforeEdited.choiceMarkupValue =
                    modifier.ChoiceMarkupValue
                modifier.sidmBeforeEdited.choicePrice =
                    modifier.ChoicePrice
            }
        }
    }
}
