/*
 * Serves ChooseVariantDialogOld with database lookups for an item's variants, the item itself and
 * markup prices. loadData sends a variant list to setItems on the main thread. loadMasterItemData
 * sends the item to setMasterItem right away on the calling thread. The markup helpers ask
 * CustomPriceRepository and return plain values, with 0.0 from getMarkupPrice treated by the
 * dialog as no markup.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.injector.Annotation.ActivityContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class ChooseVariantPresenter @Inject constructor(@ActivityContext val context: Context,
                                                 val dbAdapter: DBAdapter,
                                                 val repository: CustomPriceRepository): BasePresenter<ChooseVariantPresenter.ChooseVariantInterface>() {

    /**
     * The view side that the presenter calls back through mvpView.
     */
    interface ChooseVariantInterface: BaseInterface {
        fun setItems(v: ArrayList<MasterVariant>)
        fun setMasterItem(m: MasterItem)
    }



    /**
     * Observable.just receives a list that getList has already queried. The database read
     * therefore happens on the calling thread, and only delivery moves to the main thread.
     */
    fun loadData(itemId: Int,goposOptions: GoposOptions){
        disposables?.add(getList(itemId,goposOptions)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                mvpView?.setItems(ArrayList(it))
            })
    }

    fun getList(itemId: Int,goposOptions: GoposOptions): Observable<List<MasterVariant>> {
        return Observable.just(MasterVariant.getVarianList(dbAdapter,context,itemId,goposOptions.DeviceNo))
    }

    /**
     * The goposOptions argument is not used; the item is read by ID alone.
     */
    fun loadMasterItemData(id: Int,goposOptions: GoposOptions) {
        val m = MasterItem.getItemByID(context,id)
        mvpView?.setMasterItem(m)
    }

    /**
     * Each custom price row with a non-zero varianId loads its variant fresh. VarianPriceForUi is
     * set to the custom price and MarkupRp to a percentage of it: 10% of 25000 gives 2500. A null
     * or empty repository result gives an empty list, which the dialog treats as a signal to fall
     * back.
     */
    fun loadVarianPriceMarkup(opsimakan: MasterOpsiMakan, realItemID: Int, deviceNo: Int): ArrayList<MasterVariant>{
        val newList = mutableListOf<MasterVariant>()
        val currentList = repository.getVariantPrice(opsimakan.RealOpsiMakanID,realItemID,deviceNo)
        currentList?.forEach {
            if (it.varianId != 0) {
                val varian = MasterVariant.getVarianByID(context, it.varianId, it.varianDeviceNo)
                varian.VarianPriceForUi = it.price
                varian.MarkupRp = (opsimakan.MarkupPersen*it.price)/100
                newList.add(varian)
            }
        }

        return ArrayList(newList)
    }

    fun refreshMarkupToping(sidm: SaleItemDetailModifier){
        MasterModifierDetail.get(context,sidm.ModifierDetailID,sidm.ModifierDetailDeviceNo)
    }

    /**
     * Returns a new list holding the same detail objects, so ChoicePriceForUi is also set on the
     * caller's details. Rows priced 0.0 are skipped. When several rows are non-zero, the last one
     * wins.
     */
    fun loadMarkupToping(modifierLIst: ArrayList<MasterModifierDetail>, masterItem: MasterItem, opsimakan: MasterOpsiMakan): List<MasterModifierDetail>{
        val newModifierList = mutableListOf<MasterModifierDetail>()
        newModifierList.addAll(modifierLIst)
        newModifierList.forEach { mdd ->
            val chpricebytypes = MasterModifierPriceByType.loadToppingMarkupPrice(context,mdd.RealDetailID,mdd.DeviceNo,opsimakan.RealOpsiMakanID,opsimakan.DeviceNo)
            chpricebytypes.forEach { chpricebytype ->
                if (chpricebytype.Price != 0.0){
                    mdd.ChoicePriceForUi = chpricebytype.Price
                }
            }
        }

        return newModifierList
    }

    /**
     * A varianID of 0 asks for the item-level markup.
     */
    fun getMarkupPrice(opsimakan: MasterOpsiMakan, masterItem: MasterItem, varianID: Int = 0): Double {
        return repository.getMarkupItem(opsimakan,masterItem.RealItemID,masterItem.DeviceNo,varianID).markupPrice
    }

    fun getRealChoicePriceMarkup(mdd: MasterModifierDetail, opsimakan: MasterOpsiMakan): Double {
        return repository.getRealChoicePriceMarkup(mdd,opsimakan)
    }
}
