/*
 * Fills two fields of an existing CashierPhoneFragment, rxBus and cashierPresenter, from providers
 * captured at construction. injectMembers sets the bus first and then the presenter. The static
 * inject methods let either field be set on its own with a value already in hand.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CashierPhoneFragment_MembersInjector
    implements MembersInjector<CashierPhoneFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<CashierPhonePresenter> cashierPresenterProvider;

  public CashierPhoneFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<CashierPhonePresenter> cashierPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.cashierPresenterProvider = cashierPresenterProvider;
  }

  public static MembersInjector<CashierPhoneFragment> create(Provider<RxBus> rxBusProvider,
      Provider<CashierPhonePresenter> cashierPresenterProvider) {
    return new CashierPhoneFragment_MembersInjector(rxBusProvider, cashierPresenterProvider);
  }

  @Override
  public void injectMembers(CashierPhoneFragment instance) {
    // Each provider is queried once per injectMembers call. Whether the fragment shares its bus or
    // presenter with other objects therefore depends on how those providers are scoped.
    injectRxBus(instance, rxBusProvider.get());
    injectCashierPresenter(instance, cashierPresenterProvider.get());
  }

  public static void injectRxBus(CashierPhoneFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectCashierPresenter(CashierPhoneFragment instance,
      CashierPhonePresenter cashierPresenter) {
    instance.cashierPresenter = cashierPresenter;
  }
}
