/*
 * A presenter bound to a LauncherInterface view. Dagger injects the activity context and RxBus,
 * but the presenter does not keep them, and attach and detach only defer to BasePresenter.
 */
package com.brinolia.nuta

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class LauncherPresenter @Inject constructor(
        @ActivityContext context: Context,
        rxBus: RxBus
) : BasePresenter<LauncherInterface>() {

    override fun attachView(mvpView: LauncherInterface) {
        super.attachView(mvpView)
    }

    override fun detachView() {
        super.detachView()
    }
}
