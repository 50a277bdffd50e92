/*
 * Creates a FinancePresenter on demand, reading a Context, an RxBus and an InterfaceWS from stored
 * providers each time get() runs. The static create method wraps the same three providers in a new
 * factory.
 */
package com.brinolia.nuta.feature.finance;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinancePresenter_Factory implements Factory<FinancePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public FinancePresenter_Factory(Provider<Context> contextProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public FinancePresenter get() {
    // The argument list matches FinanceInPresenter's factory, so both presenters receive whatever
    // bus and InterfaceWS values their providers return.
    return new FinancePresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<FinancePresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
    return new FinancePresenter_Factory(contextProvider, rxBusProvider, wsProvider);
  }
}
