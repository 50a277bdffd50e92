/*
 * Prepares and stores a MasterItem for the attached view: it loads unit names, then adds or
 * updates the item, first compressing any picked image on an IO thread. Save and update share one
 * path. An empty ImageLinkTmp stores the item at once; otherwise compressImage resizes the file,
 * swaps in the compressed path and stores the item on the main thread. Results return through the
 * nested Interface, where an empty string from addItem or updateItem means success and any other
 * text is shown as an error.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.injector.Annotation.ActivityContext

import id.zelory.compressor.Compressor

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import javax.inject.Inject

class InputMainPresenter @Inject
constructor(@param:ActivityContext val context: Context, val rxBus: RxBus) : BasePresenter<InputMainPresenter.Interface>() {

    interface Interface : BaseInterface {
        fun setListUnits(units: ArrayList<String>)
        fun successSave(masterItem: MasterItem)
        fun successUpdate(masterItem: MasterItem)
    }

    // getUnit runs right away on the calling thread, because just takes a ready value; only
    // delivery moves to the main thread. Kotlin skips the arguments of disposables?.add when
    // disposables is null, so in that case nothing subscribes.
    fun loadUnit() {
        disposables?.add(Observable.just(MasterItem.getUnit(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setListUnits(it.toCollection(ArrayList<String>()))
                })
    }

    fun saveData(masterItem: MasterItem) {
        // TextUtils.isEmpty treats both a null and an empty path as no image.
        if (TextUtils.isEmpty(masterItem.ImageLinkTmp)) {
            val successSave = masterItem.addItem(context)
            if (successSave.isEmpty()) {
                mvpView?.successSave(masterItem)
            } else {
                mvpView?.setError(successSave)
            }
        } else {
            compressImage(masterItem, true)
        }
    }

    fun updateData(masterItem: MasterItem) {
        if (TextUtils.isEmpty(masterItem.ImageLinkTmp)) {
            val successUpdate = masterItem.updateItem(context)
            if (successUpdate.isEmpty()) {
                mvpView?.successUpdate(masterItem)
            } else {
                mvpView?.setError(successUpdate)
            }
        } else {
            compressImage(masterItem, false)
        }
    }

    // isSave picks addItem (true) or updateItem (false) once compression finishes.
    fun compressImage(masterItem: MasterItem, isSave: Boolean) {
        val mCompressor = Compressor(context)
        val actualImage = File(masterItem.ImageLinkTmp)

        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, only the size is read into options, so no bitmap is
        // allocated for a large photo.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(masterItem.ImageLinkTmp, options)
        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
        // Both dimensions must be nonzero for compression and storing to go ahead.
        if (actualHeight != 0 && actualWidth != 0) {

            // Width over height: for example, 3000 wide by 4000 high gives 0.75.
            val actualDevnum = actualWidth.toFloat().div(actualHeight)
            val updateHeight = 612
            val updateWidth = 816

            // Scale down to fit within 612x816 while keeping the aspect ratio
            if ((actualHeight.toFloat() > updateWidth.toFloat() || actualWidth.toFloat() > updateHeight.toFloat())) {
                // An image taller than 3:4, such as 1000x4000, becomes width (816/4000)*1000 = 204
                // and height 816. A wider one, such as 4000x3000, becomes height (612/4000)*3000 =
                // 459 and width 612. Exactly 0.75, such as 3000x4000, gives 612x816.
                if (actualDevnum.toFloat() < 3f / 4f) {
                    actualWidth = ((updateWidth.toFloat() / actualHeight) * actualWidth.toFloat()).toInt()
                    actualHeight = updateWidth
                } else if (actualDevnum.toFloat() > 3f / 4f) {
                    actualHeight = ((updateHeight.toFloat() / actualWidth) * actualHeight.toFloat()).toInt()
                    actualWidth = updateHeight
                } else {
                    actualHeight = updateWidth
                    actualWidth = updateHeight
                }
            }
            // Images already inside the limits keep their own size as the maximum.
            mCompressor.setMaxWidth(actualWidth)
            mCompressor.setMaxHeight(actualHeight)
            // The compressed file path replaces ImageLinkTmp before the item is stored; a
            // compression error is printed and passed to the view as an error.
            disposables?.add(mCompressor.compressToFileAsFlowable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { file ->
                                masterItem.ImageLinkTmp = file.path
                                // This branch repeats the result handling of saveData and
                                // updateData, now with the compressed path stored.
                                if (isSave) {
                                    val successSave = masterItem.addItem(context)
                                    if (successSave.isEmpty()) {
                                        mvpView?.successSave(masterItem)
                                    } else {
                                        mvpView?.setError(successSave)
                                    }
                                } else {
                                    val successUpdate = masterItem.updateItem(context)
                                    if (successUpdate.isEmpty()) {
                                        mvpView?.successUpdate(masterItem)
                                    } else {
                                        mvpView?.setError(successUpdate)
                                    }
                                }
                            },
                            { throwable ->
                                throwable.printStackTrace()
                                mvpView?.setError(throwable.toString())
                            }
                    ))
        }
    }
    // Reads the category synchronously on the calling thread, matching both id and devno.
    fun getCategory(id : Int, devno : Int) : MasterCategory{
        return MasterCategory.getCategoryByIdAndDevice(context,id,devno)
    }
}
