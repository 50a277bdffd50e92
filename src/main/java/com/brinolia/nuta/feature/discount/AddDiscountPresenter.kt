/*
 * Runs the add, update and delete operations of MasterDiscount and loads one discount by id. Each
 * result goes to the attached AddDiscountInterface. A non-empty string from the model is an error
 * message and goes to setError. An empty string means success: EventRefreshDiscount is published
 * on rxBus so that listeners can reload, then the success callback fires.
 */
package com.brinolia.nuta.feature.discount

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class AddDiscountPresenter @Inject constructor(@param:ActivityContext val context: Context, dbAdapter: DBAdapter,
                                               val rxBus: RxBus) : BasePresenter<AddDiscountInterface>() {
    public override fun attachView(baseInterface: AddDiscountInterface) {
        super.attachView(baseInterface)
    }

    public override fun detachView() {
        super.detachView()
    }


    /**
     * Publishing comes before the view callback, so refresh listeners get the event even when
     * mvpView is null.
     */
    fun saveData(masterDiscount: MasterDiscount) {
        val error = masterDiscount.addItem(context)
        if (error.isNotEmpty()) {
            mvpView?.setError(error)
        } else {
            rxBus.publish(EventRefreshDiscount())
            mvpView?.successSave()
        }
    }

    fun updateData(masterDiscount: MasterDiscount) {
        val error = masterDiscount.updateItem(context)
        if (error.isNotEmpty()) {
            mvpView?.setError(error)
        } else {
            rxBus.publish(EventRefreshDiscount())
            mvpView?.successSave()
        }
    }

    fun deleteData(masterDiscount: MasterDiscount) {
        val error = masterDiscount.deleteItem(context)
        if (error.isNotEmpty()) {
            mvpView?.setError(error)
        } else {
            rxBus.publish(EventRefreshDiscount())
            mvpView?.successDelete()
        }
    }

    /**
     * Only the setDiscount call is moved to the main thread. When disposables is null, nothing is
     * subscribed.
     */
    fun loadDiscount(discountID: Int) {
        disposables?.add(
                getDiscount(discountID)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { discount -> mvpView?.setDiscount(discount) }
        )
    }

    /**
     * Observable.just evaluates its argument at once, so the database read happens here, on the
     * calling thread, before any subscription.
     */
    private fun getDiscount(discountID: Int): Observable<MasterDiscount> {
        return Observable.just(MasterDiscount.getItemByID(context, discountID))
    }

}
