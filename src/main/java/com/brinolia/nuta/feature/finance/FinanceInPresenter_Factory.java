/*
 * Creates a FinanceInPresenter on demand from three stored providers: a Context, an RxBus and an
 * InterfaceWS. The create helper and the constructor do the same job, and neither calls any
 * provider until get() runs.
 */
package com.brinolia.nuta.feature.finance;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinanceInPresenter_Factory implements Factory<FinanceInPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public FinanceInPresenter_Factory(Provider<Context> contextProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public FinanceInPresenter get() {
    // Arguments are fetched left to right, matching the constructor's order of context, bus, then
    // InterfaceWS.
    return new FinanceInPresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<FinanceInPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
    return new FinanceInPresenter_Factory(contextProvider, rxBusProvider, wsProvider);
  }
}
