/*
 * Triggers the view's pay action; does nothing when mvpView is null.
 */
package com.brinolia.nuta.feature.cashier

internal fun payCashierIfViewAttached(presenter: CashierPresenter) {
    presenter.mvpView?.buttonPayCashier()
}
