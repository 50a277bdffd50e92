/*
 * Drives the item edit screen: it loads modifier and unit lists, forwards ingredient lists
 * arriving on RxBus, and saves, updates or deletes a MasterItem, reporting through the nested
 * Interface. A save or update carrying a new image path first goes through compressImage, which
 * shrinks the picture on the io scheduler, points ImageLinkTmp at the result and only then writes
 * the item, so its callback arrives later on the main thread.
 */
package com.brinolia.nuta.feature.item

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventMasterItemDetailIngredients
import id.zelory.compressor.Compressor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

class InputMainPresenter @Inject constructor(@ActivityContext val context: Context, val rxBus: RxBus) : BasePresenter<InputMainPresenter.Interface>() {

    /**
     * Each posted EventMasterItemDetailIngredients replaces the view's ingredient list; every call
     * adds another subscription, so calling twice delivers each event twice.
     */
    fun listen() {
        disposables?.add(rxBus.listen(EventMasterItemDetailIngredients::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    mvpView?.setListDetailIngredient(event.list)
                }))
    }

    fun refreshListModifier(masterItem: MasterItem?,  withRefreshIngredients:Boolean) {
        // Observable.just receives an already built list, so getModifierList runs synchronously on
        // the caller's thread; only delivery is moved to the main thread.
        disposables?.add(Observable.just(MasterModifier.getModifierList(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    if (masterItem != null) {
                        // Marks a modifier selected when the item already uses it, matching both
                        // modifier ID and device number; nothing is unselected here.
                        for (mddl in masterItem.Details_Modifier) {
                            for (md in list) {
                                if (mddl.ModifierID == md.RealModifierID && mddl.ModifierDeviceNo == md.DeviceNo)
                                    md.IsSelected = true
                            }
                        }
                        //reassign ingredients from master item
                        if (withRefreshIngredients) {
                            // Replaces each ingredient's Ingredients with a fresh lookup by
                            // IngredientsID and IngredientsDeviceNo, writing it back at the same
                            // index, which iteration tracks.
                            var iteration = 0;
                            for (detailIng in masterItem.Details_Ingredients) {
                                detailIng.Ingredients = MasterItem.getItemByIDAndDevice(context, detailIng.IngredientsID, detailIng.IngredientsDeviceNo)
                                masterItem.Details_Ingredients[iteration] = detailIng
                                iteration++
                            }
                        }
                    }
                    mvpView?.setListModifier(list)
                }))
    }

    /**
     * Errors reach the view through setError, which is not declared here and comes from
     * BaseInterface.
     */
    interface Interface : BaseInterface {
        fun setListUnits(units: ArrayList<String>)
        fun successSave(masterItem: MasterItem)
        fun successUpdate(masterItem: MasterItem)
        fun setListModifier(modifierList: ArrayList<MasterModifier>)
        fun setListDetailIngredient(detailIngredients: ArrayList<MasterItemDetailIngredients>)
        fun onSuccessRemove(masterItem: MasterItem, position: Int)
    }

    fun saveData(masterItem: MasterItem) {
        // A non-empty temporary image path is compressed first unless it contains "cache" in any
        // letter case; compressImage then calls addItem itself, so returning here avoids a second
        // save.
        if (!TextUtils.isEmpty(masterItem.ImageLinkTmp) && !masterItem.ImageLinkTmp.contains("cache", true)) {
            compressImage(masterItem, true)
            return
        }

        val error = masterItem.addItem(context)
        if (error.isEmpty()) {
            mvpView?.successSave(masterItem)
        } else {
            mvpView?.setError(error)
        }
    }

    /**
     * Fits the image at ImageLinkTmp within 612 by 816 keeping its aspect ratio, compresses it,
     * then adds the item when isSave is true or updates it otherwise.
     */
    fun compressImage(masterItem: MasterItem, isSave : Boolean) {
        val maxWidth = 612f
        val maxHeight = 816f

        val compressedImageFile = Compressor(context)
        val file = File(masterItem.ImageLinkTmp)

        val bmOptions = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // loading pixels.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(masterItem.ImageLinkTmp, bmOptions)

        var actualHeight = bmOptions.outHeight
        var actualWidth = bmOptions.outWidth

        // Zero size means the file could not be decoded; then nothing is compressed or saved and
        // the view is given an error.
        if (actualHeight != 0 && actualWidth != 0) {
            val imgRatio = actualWidth.toFloat() / actualHeight
            val maxRatio = maxWidth / maxHeight

            // Images within both limits keep their size. Otherwise maxRatio is 0.75: a 1000 by
            // 2000 image (ratio 0.5) is pinned to height 816 and becomes 408 by 816, and a 1224 by
            // 1224 image (ratio 1) is pinned to width 612 and becomes 612 by 612.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    actualWidth = (maxHeight / actualHeight * actualWidth).toInt()
                    actualHeight = maxHeight.toInt()
                } else if (imgRatio > maxRatio) {
                    actualHeight = (maxWidth / actualWidth * actualHeight).toInt()
                    actualWidth = maxWidth.toInt()
                } else {
                    actualHeight = maxHeight.toInt()
                    actualWidth = maxWidth.toInt()
                }
            }

            compressedImageFile.setMaxWidth(actualWidth)
            compressedImageFile.setMaxHeight(actualHeight)

            disposables?.add(compressedImageFile.compressToFileAsFlowable(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ file: File ->
                        masterItem.ImageLinkTmp = file.path
                        if (isSave){
                            val error = masterItem.addItem(context)
                            if (error.isEmpty()) {
                                mvpView?.successSave(masterItem)
                            } else {
                                mvpView?.setError(error)
                            }
                        } else {
                            val error = masterItem.updateItem(context)
                            if (error.isEmpty()) {
                                mvpView?.successUpdate(masterItem)
                            } else {
                                mvpView?.setError(error)
                            }
                        }
                    }, { throwable: Throwable ->
                        throwable.printStackTrace()
                        mvpView?.setError(throwable.toString())
                    }))
        } else {
            mvpView?.setError("Image could not be read")
        }
    }

    /**
     * Unlike saveData, any non-empty ImageLinkTmp goes through compression, including paths
     * containing "cache".
     */
    fun updateData(masterItem: MasterItem) {
        if (TextUtils.isEmpty(masterItem.ImageLinkTmp)) {
            val error = masterItem.updateItem(context)
            if (error.isEmpty()) {
                mvpView?.successUpdate(masterItem)
            } else {
                mvpView?.setError(error)
            }
        } else {
            compressImage(masterItem, false)
        }
    }

    fun getCategory(id: Int, devno: Int): MasterCategory {
        return MasterCategory.getCategoryByIdAndDevice(context, id, devno)
    }

    fun loadData(masterItem: MasterItem?) {
       refreshListModifier(masterItem, true)
    }

    fun getItem(id: Int, devno: Int): MasterItem {
        return MasterItem.getItemByIDAndDevice(context, id, devno)
    }

    fun loadUnit() {
        // getUnit runs on the caller's thread before Observable.just is built; its result is
        // copied into an ArrayList for the view.
        disposables?.add(Observable.just(MasterItem.getUnit(context)).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mvpView?.setListUnits(it.toCollection(ArrayList<String>()))
        }))
    }

    /**
     * The callback hears the outcome first: true then onSuccessRemove with the same position, or
     * false then setError.
     */
    fun deleteItem(m: MasterItem, pos: Int, callback : (Boolean) -> Unit) {
        val error = m.deleteItem(context)
        if (error.isEmpty()) {
            callback(true)
            mvpView?.onSuccessRemove(m, pos)
        } else {
            callback(false)
            mvpView?.setError(error)
        }
    }

    fun checkEditableUnitPrice(masterItem: MasterItem?): Boolean {
        // With a null item, 0 is passed for both the item ID and the device number.
        return MasterPriceByType().findItem(context, masterItem?.RealItemID?: 0, masterItem?.DeviceNo?:0)
    }
}
