/*
 * Sets the rxBus field of a FinanceLeftFragment from a Provider kept since construction.
 * injectMembers calls get() once per injection and passes the result to the static setter, which
 * also works with a bus supplied by hand.
 */
package com.brinolia.nuta.feature.finance;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceLeftFragment_MembersInjector implements MembersInjector<FinanceLeftFragment> {
  private final Provider<RxBus> rxBusProvider;

  public FinanceLeftFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<FinanceLeftFragment> create(Provider<RxBus> rxBusProvider) {
    return new FinanceLeftFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(FinanceLeftFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(FinanceLeftFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
