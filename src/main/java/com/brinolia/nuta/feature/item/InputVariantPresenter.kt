/*
 * Presenter built with an activity-scoped Context; the fragment attaches itself through Interface,
 * which declares nothing beyond BaseInterface.
 */
package com.brinolia.nuta.feature.item

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.injector.Annotation.ActivityContext

import javax.inject.Inject

class InputVariantPresenter @Inject constructor(@ActivityContext val context: Context) : BasePresenter<InputVariantPresenter.Interface>() {
    fun loadData() {

    }


    interface Interface : BaseInterface
}
