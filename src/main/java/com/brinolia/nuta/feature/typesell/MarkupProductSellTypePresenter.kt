/*
 * Drives the per-item markup price list for one sell type and hands all reads and writes to
 * CustomPriceRepository inside coroutines on Dispatchers.Default. checkDatas makes sure master
 * price rows exist for the given MasterOpsiMakan, then runs its checked lambda. getAllDataNeeded
 * fetches the markup list into the view through repository callbacks that toggle the loader.
 * updateData writes edited prices back.
 */
package com.brinolia.nuta.feature.typesell

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.dataclass.repository.IBaseCallback
import com.brinolia.nuta.dataclass.repository.MarkupCustomItemDTO
import com.brinolia.nuta.feature.item.ItemProductSelltypePickerInterface
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MarkupProductSellTypePresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val rxBus: RxBus,
    val repository: CustomPriceRepository
) : BasePresenter<ItemProductSelltypePickerInterface>() {

    fun updateData(list: List<MarkupCustomItemDTO>) {
        // Fire-and-forget: nothing is reported to the view when the write completes or fails.
        CoroutineScope(Dispatchers.Default).launch {
            repository.updatePrice(list)
        }
    }

    fun getAllDataNeeded(
        masterOpsiMakan: MasterOpsiMakan,
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            repository.getListMarkupItemPrice(masterOpsiMakan, object : IBaseCallback {
                override fun onLoading(b: Boolean) {
                    mvpView?.showLoader(b)
                }

                override fun onSuccess(data: Any) {
                    // The success payload is handed to the view as the list of markup DTOs
                    // produced by getListMarkupItemPrice.
                    mvpView?.setLists(data as List<MarkupCustomItemDTO>)
                }

                override fun onError(e: java.lang.Exception) {
                    Log.e(TAG, "onError: $e")
                }
            })

        }
    }

    fun checkDatas(
        masterOpsiMakan: MasterOpsiMakan,
        checked: () -> Unit,
    ) {
        CoroutineScope(Dispatchers.Default).launch {

            mvpView?.showLoader(true)

            // The rows already exist, so the loader is hidden here and checked runs at once, since
            // no repository callback is registered on this path.
            if (repository.isAlreadyCreated(masterOpsiMakan)) {
                mvpView?.showLoader(false)
                return@launch checked()
            }

            repository.addMasterPriceByType(masterOpsiMakan, object : IBaseCallback {
                override fun onLoading(b: Boolean) {
                    mvpView?.showLoader(b)
                    // checked runs only when the repository reports that loading has ended, so the
                    // caller continues after the master rows have been added.
                    if (!b) {
                        checked()
                    }
                }
            })

        }
    }


}
