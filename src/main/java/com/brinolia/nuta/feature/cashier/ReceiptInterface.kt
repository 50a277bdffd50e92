/*
 * Callbacks the receipt screen uses to reach its host. It pushes tax, included-tax and discount
 * lists, adds and updates items and notes, pays, saves and deletes, and manages the OpsiMakan
 * option list. Only refreshPromo has a body, and that body does nothing. An implementer that needs
 * promos recalculated must override it, and every other member must be implemented.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax

/**
 * Extends BaseInterface, so implementers must also provide whatever that interface declares.
 */
interface ReceiptInterface : BaseInterface {
    fun setTaxs(l: ArrayList<Tax>)
    fun setIncludeTaxs(l: ArrayList<Tax>)
    fun setDiscounts(l: ArrayList<FinalDiscount>)

    /**
     * Recalculates the promos of the given sale.
     */
    fun refreshPromo(saleData: Sale) {
        // No-op by default.
    }

    fun addItem(
        saleData: Sale,
        item: SaleItemDetail,
        cektambahanke: Boolean,
        position: Int
    )

    fun payData()
    fun pleaseChooseVariantAdaPromo(
        saleData: Sale,
        itemGratis: MasterItem,
        pleaseRemoveItemGratis: ArrayList<SaleItemDetail>,
        maxQty: Double,
        namaPromo: String,
        promoID: Int
    )

    fun onUpdateItem(
        masterItem: MasterItem,
        selectedCategory: MasterCategory?,
        adapterPos: Int,
        listPos: Int,
        isDifferentCategory: Boolean,
        prevCategoryId: Int,
        isCashier: Boolean
    )

    fun onUpdateItemNote(
        masterItem: MasterItem,
        position: Int,
        note: String
    )

    fun setListTax(listTax: ArrayList<MasterTax>)
    fun deleteData()
    fun saveData()
    fun setOpsiNullMetodes()
    /**
     * Overrides inherit this default and cannot restate it, so Kotlin callers that omit
     * withPerformClick always get true.
     */
    fun setOpsiMetodes(
        labels: ArrayList<String>,
        masterOpsiMakans: ArrayList<MasterOpsiMakan>,
        withPerformClick: Boolean = true
    )

    /**
     * The return type is non-null, so an implementation must return a MasterOpsiMakan even when
     * nothing has been chosen.
     */
    fun getOpsiMakanSelected(): MasterOpsiMakan
    fun successSaveOptions()
}
