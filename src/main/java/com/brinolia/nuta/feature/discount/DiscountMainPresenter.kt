/*
 * Loads the tax list and the discount list for the main discount page and delivers each to the
 * view on the main thread. It also writes back an edited discount. Observable.just evaluates
 * eagerly, so both reads in loadData run at once on the calling thread; only delivery is moved,
 * through two independent subscriptions.
 */
package com.brinolia.nuta.feature.discount

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

class DiscountMainPresenter @Inject constructor(@param:ActivityContext val context: Context) : BasePresenter<DiscountMainPresenter.Interface>() {

    interface Interface : BaseInterface {
        fun setTaxs(taxes: ArrayList<MasterTax>)

        fun setDiscounts(discounts: ArrayList<MasterDiscount>)
    }

    fun loadData() {
        disposables?.add(Observable.just(MasterTax.getTaxListWithApplicableItems(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { taxModels -> mvpView?.setTaxs(taxModels) })
        disposables?.add(Observable.just(MasterDiscount.getDiscountList(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { taxModels -> mvpView?.setDiscounts(taxModels) })
    }

    /**
     * An empty string from updateItem means success and is only logged. Any other value goes to
     * setError.
     */
    fun updateData(data: MasterDiscount) {
        var error = ""
        error = data.updateItem(context)
        if (error == "") {
            Log.d("updateData","SUCCESS");
        } else {
            mvpView?.setError(error)
        }
    }

    fun updateData(data: MasterTax) {
    }
}
