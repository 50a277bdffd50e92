/*
 * Backs the add/edit screen for one MasterOpsiMakan sell-type option: it loads the record by ID,
 * looks up a cash/bank account, and runs create, update and delete on the record. Each write
 * returns an error string, and an empty string counts as success. On success the presenter
 * publishes an EventRefreshSellType with the matching added, updated or deleted kind on the RxBus,
 * then calls the matching success callback on the attached view. A non-empty string goes to
 * setError instead, and no event is published.
 */
package com.brinolia.nuta.feature.typesell

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshSellType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class AddTypeSellPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val rxBus: RxBus
) : BasePresenter<AddTypeSellInterface>() {

    override fun attachView(baseInterface: AddTypeSellInterface) {
        super.attachView(baseInterface)

    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * observeOn moves only the delivery to setOpsi onto the main thread; the database read has
     * already run on the caller's thread when getOpsi is called.
     */
    fun loadOpsi(id: Int) {
        disposables?.add(
            getOpsi(id).observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    mvpView?.setOpsi(result)
                }
        )
    }

    /**
     * Null IDs are replaced with 0 before the lookup, so accountID null with accountDeviceNo 3
     * queries (0, 3).
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?): MasterCashBankAccount? {

        return MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            accountID ?: 0,
            accountDeviceNo ?: 0
        )
    }

    fun deleteData(masterOpsiMakan: MasterOpsiMakan) {
        val errorMessage = masterOpsiMakan.delete(context)

        // The event is published before successDelete, so subscribers hear of the deletion before
        // the view reacts to it.
        if (errorMessage.isEmpty()) {
            rxBus.publish(
                EventRefreshSellType(
                    masterOpsiMakan,
                    EventRefreshSellType.SellTypeDeleted
                )
            )
            mvpView?.successDelete()

        } else mvpView?.setError(errorMessage)


    }

    fun saveData(masterOpsiMakan: MasterOpsiMakan) {

        val errorMessage = masterOpsiMakan.create(context)
        if (errorMessage.isEmpty()) {
            rxBus.publish(
                EventRefreshSellType(
                    masterOpsiMakan,
                    EventRefreshSellType.SellTypeAdded
                )
            )
            mvpView?.successSave()
        } else mvpView?.setError(errorMessage)

    }

    fun updateData(masterOpsiMakan: MasterOpsiMakan) {

        val errorMessage = masterOpsiMakan.update(context)
        if (errorMessage.isEmpty()) {
            rxBus.publish(
                EventRefreshSellType(
                    masterOpsiMakan,
                    EventRefreshSellType.SellTypeUpdated
                )
            )
            mvpView?.successUpdate()
        } else mvpView?.setError(errorMessage)

    }


    /**
     * Observable.just wraps a value that is already computed, so getItemByID runs here, before any
     * subscriber exists.
     */
    private fun getOpsi(id: Int): Observable<MasterOpsiMakan> {
        return Observable.just(MasterOpsiMakan.getItemByID(context, id))

    }

}
