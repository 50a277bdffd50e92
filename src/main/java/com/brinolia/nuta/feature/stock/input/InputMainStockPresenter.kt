/*
 * Saves, updates and deletes stock items and loads the unit list, reporting each outcome to the
 * attached view. Save and update both depend on the item's temporary image path: with none, the
 * item is written at once; with one, compressImage shrinks the picture off the main thread,
 * replaces the path with the compressed file, then does the same write on the main thread. Item
 * methods return an empty string on success and error text otherwise. That text is routed to a
 * success callback or to setError. Async work is added to the base presenter's disposables.
 */
package com.brinolia.nuta.feature.stock.input

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.injector.Annotation.ActivityContext
import id.zelory.compressor.Compressor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

class InputMainStockPresenter @Inject constructor(@ActivityContext val context: Context, val rxBus: RxBus) : BasePresenter<InputMainStockPresenter.Interface>() {
    /**
     * Callbacks the view implements; mvpView may be null, so every call here goes through a safe
     * call.
     */
    interface Interface : BaseInterface {
        fun setListUnits(units: ArrayList<String>)
        fun setListModifier(modifierList: ArrayList<MasterModifier>)
        fun onSuccessRemove(masterItem: MasterItem, position: Int)
        fun successSave(masterItem: MasterItem)
        fun successUpdate(masterItem: MasterItem)
    }

    /**
     * Uses isSave true so that compressImage calls addItem and the stored path points at the
     * compressed file.
     */
    fun saveData(masterItem: MasterItem) {
        if(TextUtils.isEmpty(masterItem.ImageLinkTmp)) {
            Log.d("logd","saveData: preesenter" )
            val result = masterItem.addItem(context)
            if (result.isEmpty()) {
                mvpView?.successSave(masterItem)
            } else {
                mvpView?.setError(result)
            }
        } else {
          compressImage(masterItem, true)
        }
    }

    fun compressImage(masterItem: MasterItem, isSave: Boolean) {
        Log.d("logd","compressImage: " )
        val compressor = Compressor(context)
        val actualImage = File(masterItem.ImageLinkTmp)

        val options = BitmapFactory.Options()
        // Don't load the Bitmap to memory
        options.inJustDecodeBounds = true

        // With inJustDecodeBounds set, only the dimensions are filled into options and no bitmap
        // is allocated.
        BitmapFactory.decodeFile(masterItem.ImageLinkTmp, options)

        val imageHeight = options.outHeight
        val imageWidth = options.outWidth

        // If either dimension is 0, no compression runs and neither addItem nor updateItem is
        // called.
        if (imageHeight != 0 && imageWidth != 0) {
            // 0.75 is 612/816, the aspect ratio of the target box.
            val ratio = imageWidth.toFloat() / imageHeight
            var maxHeight = imageHeight.toFloat()
            var maxWidth = imageWidth.toFloat()

            // Scale down to fit within 612x816 while keeping the aspect ratio
            if (imageHeight > 816.0f || imageWidth > 612.0f) {

                // Taller than 3:4, so height limits: 600 wide by 1600 high gives ratio 0.375,
                // height 816, width 816/1600*600 = 306.
                if(ratio < 0.75f) {
                    maxHeight = 816.0f
                    maxWidth = maxHeight / imageHeight * imageWidth

                } else if(ratio > 0.75f) {
                    // Wider than 3:4, so width limits: 2000 wide by 1000 high gives ratio 2, width
                    // 612, height 612/2000*1000 = 306.
                    maxWidth = 612.0f
                    maxHeight = maxWidth / imageWidth * imageHeight
                } else {
                    // Exactly 3:4, such as 1200 by 1600, scales straight to 612 by 816.
                    maxHeight = 816.0f
                    maxWidth = 612.0f
                }

            }

        // An image already inside the box keeps its own size as the limits.
        compressor.apply {
            setMaxHeight(maxHeight.toInt())
            setMaxWidth(maxWidth.toInt())
        }
            // Compression runs on the IO scheduler, while the result and the database write are
            // handled on the main thread.
            disposables?.add(compressor.compressToFileAsFlowable(actualImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ compressedImageFile ->
                masterItem.ImageLinkTmp = compressedImageFile.path
                if(isSave){
                    val result = masterItem.addItem(context)
                    if (result.isEmpty()) {
                        mvpView?.successSave(masterItem)

                    } else {
                        mvpView?.setError(result)

                    }
                }else{
                    var result = masterItem.updateItem(context)
                    if (result.isEmpty()) {
                        mvpView?.successUpdate(masterItem)
                    } else {
                        mvpView?.setError(result)
                    }
                }

            }, { throwable ->
                throwable.printStackTrace()
                // Falls back to the throwable's own text when its message is null.
                mvpView?.setError(throwable.message ?: throwable.toString())

            }))
        }
    }

    /**
     * Mirrors saveData, but with isSave false, so compressImage ends in updateItem and
     * successUpdate.
     */
    fun updateData(masterItem: MasterItem) {
        if(TextUtils.isEmpty(masterItem.ImageLinkTmp)) {
            var result = masterItem.updateItem(context)
            if (result.isEmpty()) {
                mvpView?.successUpdate(masterItem)
            } else {
                mvpView?.setError(result)
            }
        } else {
            compressImage(masterItem,false)
        }

    }

    /**
     * The lookup runs synchronously on the caller's thread.
     */
    fun getCategory(id: Int, devno: Int): MasterCategory {
        return MasterCategory.getCategoryByIdAndDevice(context, id, devno)
    }


    /**
     * If deleteItem returns null, neither the callback nor the view is notified.
     */
    fun deleteItem(m: MasterItem, pos: Int, callback: (Boolean) -> Unit) {
        // An empty result means the item was deleted; any other text is the error to show.
        m.deleteItem(context)?.let { err ->
            callback.invoke(err.isEmpty())
            if (err.isEmpty()) mvpView?.onSuccessRemove(m, pos) else mvpView?.setError(err)
        }
    }

    fun loadUnit() {
        // Observable.just evaluates MasterItem.getUnit immediately on the calling thread; only
        // delivery moves to the main thread, where the result is copied into an ArrayList.
        disposables?.add(Observable.just(MasterItem.getUnit(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { units ->
                    mvpView?.setListUnits(units.toCollection(ArrayList<String>()))
                })
    }


}
