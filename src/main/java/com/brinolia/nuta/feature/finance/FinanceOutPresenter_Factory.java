/*
 * Creates a FinanceOutPresenter on demand from a Context provider and an InterfaceWS provider;
 * unlike the other finance presenters here, it is given no RxBus. Both providers are read only
 * inside get(), once per call.
 */
package com.brinolia.nuta.feature.finance;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinanceOutPresenter_Factory implements Factory<FinanceOutPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public FinanceOutPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public FinanceOutPresenter get() {
    return new FinanceOutPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<FinanceOutPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new FinanceOutPresenter_Factory(contextProvider, wsProvider);
  }
}
