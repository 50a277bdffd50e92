/*
 * Supplies a CashierFragment with three dependencies after it has been built: an RxBus, a
 * CashierPresenter and an EskalasiUserPresenter, each from its own provider kept since
 * construction. injectMembers fetches and assigns them in that fixed order through the static
 * setters, and each setter can also set its single field alone.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CashierFragment_MembersInjector implements MembersInjector<CashierFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<CashierPresenter> cashierPresenterProvider;

  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  public CashierFragment_MembersInjector(
      Provider<RxBus> rxBusProvider,
      Provider<CashierPresenter> cashierPresenterProvider,
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.cashierPresenterProvider = cashierPresenterProvider;
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
  }

  public static MembersInjector<CashierFragment> create(
      Provider<RxBus> rxBusProvider,
      Provider<CashierPresenter> cashierPresenterProvider,
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    return new CashierFragment_MembersInjector(
        rxBusProvider, cashierPresenterProvider, eskalsiUserPresenterProvider);
  }

  @Override
  public void injectMembers(CashierFragment instance) {
    // Providers are queried in field order: bus, then cashier presenter, then
    // EskalasiUserPresenter. If one throws, the fields before it are already set and those after
    // it stay untouched.
    injectRxBus(instance, rxBusProvider.get());
    injectCashierPresenter(instance, cashierPresenterProvider.get());
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
  }

  /**
   * Each setter assigns the given value directly to a non-private fragment field, which works only
   * because the injector shares the fragment's package.
   */
  public static void injectRxBus(CashierFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectCashierPresenter(CashierFragment instance,
      CashierPresenter cashierPresenter) {
    instance.cashierPresenter = cashierPresenter;
  }

  public static void injectEskalsiUserPresenter(CashierFragment instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }
}
