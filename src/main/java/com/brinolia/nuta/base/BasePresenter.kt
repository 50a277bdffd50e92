/*
 * Base class for presenters that hold a view between attachView and detachView. Attaching stores
 * the view and creates a new CompositeDisposable; detaching drops the view and clears the
 * subscriptions. Code that needs the view calls checkViewAttached first, which throws when no view
 * is attached.
 */
package com.brinolia.nuta.base

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BasePresenter<T : BaseInterface> : Presenter<T> {

    var TAG = javaClass.simpleName

    // a field, so the presenters and their helpers read it as mvpView beside getMvpView()/setMvpView()
    @JvmField var mvpView: T? = null
    protected var disposables: CompositeDisposable? = null
    @JvmName("disposablesOf") fun getDisposables(): CompositeDisposable? = disposables

    override fun attachView(baseInterface: T) {
        this.mvpView = baseInterface
        // Each attach replaces the composite with a new, empty one.
        disposables = CompositeDisposable()
    }

    override fun detachView() {
        mvpView = null
        // Nothing happens here if attachView never ran, because disposables is still null.
        disposables?.clear()
    }

    fun isViewAttached(): Boolean {
        return mvpView != null
    }

    fun getMvpView(): T? {
        return mvpView
    }

    fun setMvpView(mvpView: T?) {
        this.mvpView = mvpView
    }

    fun checkViewAttached() {
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    class MvpViewNotAttachedException : RuntimeException(
        "Please call Presenter.attachView(MvpView) before" +
                " requesting data to the Presenter"
    )

    /**
     * Results are observed on an io thread, so the callback must not touch views directly.
     */
    fun <T> Observable<T>.subscribeEvent(
        function: (T) -> Unit
    ): Disposable {
        return this
            .observeOn(Schedulers.io())
            .subscribe { function.invoke(it) }
    }

}
